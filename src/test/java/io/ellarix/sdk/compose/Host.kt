/*
 * Plays the app's part in tests. It owns a NavController whose graph has three string routes and
 * one type-safe Details route, a lifecycle that can be paused and resumed, and a composition. The
 * content lambda gets the controller and runs with this host as LocalLifecycleOwner, so effects
 * inside it observe this lifecycle.
 */
package io.ellarix.sdk.compose

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestinationBuilder
import androidx.navigation.Navigator
import androidx.navigation.createGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.Serializable
import org.robolectric.RuntimeEnvironment

@Serializable
data class Details(val id: Int, val tab: String? = null)

@Navigator.Name("screen")
class ScreenNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

/** The app's part: a NavController, a resumed lifecycle owner and a composition. */
class Host(content: @Composable (NavController) -> Unit) : LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this)
    val nav = NavController(RuntimeEnvironment.getApplication()).apply {
        // NavController needs a registered navigator for each destination kind, so every graph
        // destination is built from this one.
        val navigator = ScreenNavigator().also { navigatorProvider.addNavigator(it) }
        // Setting the graph navigates to "home", so the back stack holds home from the start.
        graph = createGraph(startDestination = "home") {
            listOf("home", "settings", "details").forEach { destination(NavDestinationBuilder(navigator, it)) }
            // Makes navigate(Details(...)) resolve to this destination, with no custom argument
            // types.
            destination(NavDestinationBuilder(navigator, Details::class, emptyMap()))
        }
    }
    /**
     * The content emits no nodes, so each tree change is ignored; only effects and their lifecycle
     * matter.
     */
    val composition = Composition(object : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }, Recomposer(Dispatchers.Unconfined))

    init {
        // Set before setContent, so effects see a resumed owner on first composition.
        lifecycle.currentState = Lifecycle.State.RESUMED
        // setContent composes at once, so tracking starts during construction.
        composition.setContent { CompositionLocalProvider(LocalLifecycleOwner provides this) { content(nav) } }
    }

    fun resumed(resumed: Boolean) {
        // False drops to STARTED, which dispatches ON_PAUSE; true returns to RESUMED with
        // ON_RESUME.
        lifecycle.currentState = if (resumed) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
    }
}
