/*
 * Turns navigation destination changes into screen visits while the hosting lifecycle is resumed.
 * On ON_RESUME the observer registers itself as a destination listener, and the controller then
 * reports its current destination. Each accepted destination that has a route ends the open visit
 * and begins a new one. On ON_PAUSE or disposal, the open visit is finished and the listener is
 * removed. At most one visit is open at a time, held in currentVisit.
 */
package io.ellarix.sdk.compose

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.savedstate.SavedState

import io.ellarix.data.timeline.ScreenType
import io.ellarix.sdk.EllarixCore
import io.ellarix.sdk.compose.internal.NavigationScreenVisit
import io.ellarix.sdk.compose.internal.beginNavigationScreenVisit
import io.ellarix.sdk.compose.internal.finishNavigationScreenVisit

/**
 * [LifecycleEventObserver] that uses [navController] to determine which screens are visible to the
 * user and sends [EllarixCore] corresponding screen visit metrics.
 */
internal class ComposeNavigationObserver(
    private val destinationPredicate:
        ComponentPredicate<NavDestination> = AcceptAllNavDestinations(),
    private val navController: NavController,
    private val sdk: EllarixCore
) : LifecycleEventObserver, NavController.OnDestinationChangedListener {

    /**
     * Holds the open visit. It is null before any accepted destination arrives, and again after a
     * pause or disposal.
     */
    private var currentVisit: NavigationScreenVisit? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // All `when` branches must be exhaustive.
            Lifecycle.Event.ON_RESUME -> {
                navController.addOnDestinationChangedListener(this)
            }
            Lifecycle.Event.ON_PAUSE -> {
                // Finishing first ensures no visit stays open while paused; the next ON_RESUME
                // re-registers the listener, which starts a fresh visit.
                pauseCurrentVisit()
                navController.removeOnDestinationChangedListener(this)
            }
            Lifecycle.Event.ON_CREATE,
            Lifecycle.Event.ON_START,
            Lifecycle.Event.ON_STOP,
            Lifecycle.Event.ON_DESTROY,
            Lifecycle.Event.ON_ANY -> {
                /* No-op. */
            }
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: SavedState?
    ) {
        // A rejected destination returns early, so the previous visit stays open instead of being
        // ended.
        if (!destinationPredicate.accept(component = destination)) {
            return
        }
        // A destination with no route is skipped in the same way, so the prior visit keeps
        // running.
        val viewName = destination.route ?: return
        startView(viewName)
    }

    /**
     * Called from the composable's dispose step. It repeats the ON_PAUSE work so that removal from
     * composition without a pause event still closes the visit.
     */
    internal fun onDispose() {
        pauseCurrentVisit()
        navController.removeOnDestinationChangedListener(this)
    }

    private fun startView(viewName: String) {
        // Closing the open visit first keeps two visits from overlapping.
        pauseCurrentVisit()
        sdk.logger.d("ComposeView - resume: $viewName")

        currentVisit = beginNavigationScreenVisit(
            sdk = sdk,
            viewName = viewName,
            screenType = ScreenType.COMPOSE_NAV2,
        )
    }

    private fun pauseCurrentVisit() {
        val visit = currentVisit ?: return
        // Clearing the field before finishing means a second call (for example ON_PAUSE followed
        // by onDispose) returns early, so each visit is finished once.
        currentVisit = null
        sdk.logger.d("ComposeView - pause: ${visit.currentVisit.name}")

        finishNavigationScreenVisit(sdk = sdk, navigationScreenVisit = visit)

    }
}
