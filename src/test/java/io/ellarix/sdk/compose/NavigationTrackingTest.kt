/*
 * Robolectric tests that fix how navigation view tracking behaves. Each tracking test builds a
 * Host around an effect bound to a core, drives navigation or the lifecycle, and compares the
 * visits the core records, listed by name with an open marker, and its telemetry. The remaining
 * tests check route-argument extraction for type-safe routes and which throwables throwIfFatal
 * rethrows.
 */
package io.ellarix.sdk.compose

import androidx.navigation.NavDestination
import io.ellarix.data.timeline.ScreenType
import io.ellarix.sdk.EllarixCore
import io.ellarix.sdk.compose.internal.extractEllarixRouteArgs
import io.ellarix.sdk.compose.internal.extractEllarixRouteArgsNav2
import io.ellarix.sdk.core.throwIfFatal
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

enum class Tab { Photos }

@Serializable
data class Filter(val tab: Tab, val details: Details? = null)

@RunWith(RobolectricTestRunner::class)
class NavigationTrackingTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty core.
     */
    private val core = EllarixCore()
    private val skipSettings = object : AcceptAllNavDestinations() {
        // Rejects only the destination whose route is "settings"; every other destination is
        // accepted.
        override fun accept(component: NavDestination) = component.route != "settings"
    }

    /**
     * A finished visit shows its bare name, while one with no end time gets " open", such as "home
     * open".
     */
    private fun EllarixCore.visits() = screenVisits.map { it.name + if (it.endTime == null) " open" else "" }

    @Test
    fun effectTracksEachDestinationAndSendsTelemetryOnce() {
        val host = Host { NavigationViewTrackingEffect(it, sdk = core) }
        host.nav.navigate("settings")
        host.nav.navigate("details")
        // Each navigation finishes the previous visit, so only the last one is open.
        assertEquals(listOf("home", "settings", "details open"), core.visits())
        assertEquals(ScreenType.COMPOSE_NAV2, core.screenVisits[0].screenType)
        // One telemetry record with isInternal false, even after three destinations.
        assertEquals(listOf(EllarixCore.Telemetry("ViewTracking", false)), core.telemetry)
    }

    @Test
    fun instrumentedEffectTracksWithoutTelemetry() {
        val host = Host { InstrumentedNavigationViewTrackingEffect(it, destinationPredicate = skipSettings, sdk = core) }
        host.nav.navigate("settings")
        // Settings is skipped, so home stays open, and this variant sends no telemetry.
        assertEquals(listOf("home open"), core.visits())
        assertEquals(0, core.telemetry.size)
    }

    @Test
    fun pauseFinishesVisitAndResumeReopensIt() {
        val host = Host { NavigationViewTrackingEffect(it, sdk = core) }
        host.resumed(false)
        // Pausing finishes the visit and opens nothing.
        assertEquals(listOf("home"), core.visits())
        host.resumed(true)
        // Resuming appends a new record instead of reopening the finished one.
        assertEquals(listOf("home", "home open"), core.visits())
    }

    @Test
    fun leavingCompositionFinishesVisitAndStopsTracking() {
        val host = Host { NavigationViewTrackingEffect(it, sdk = core) }
        host.composition.dispose()
        host.nav.navigate("settings")
        // Disposal finished home, and later navigation records nothing.
        assertEquals(listOf("home"), core.visits())
    }

    @Test
    fun withoutSdkNothingIsTrackedUntilAppStartsIt() {
        Host { NavigationViewTrackingEffect(it) }.nav.navigate("settings")
        // Tracking without an sdk argument does not start the default instance.
        assertNull(EllarixCore.defaultInstanceOrNull)
        val started = EllarixCore.start()
        Host { NavigationViewTrackingEffect(it) }
        // A host built after start records into the default instance.
        assertEquals(listOf("home open"), started.visits())
    }

    @Test
    fun rejectedDestinationIsNotTracked() {
        val host = Host { NavigationViewTrackingEffect(it, destinationPredicate = skipSettings, sdk = core) }
        host.nav.navigate("settings")
        host.nav.navigate("details")
        // The rejected destination gets no visit, but moving to it still finishes home.
        assertEquals(listOf("home", "details open"), core.visits())
    }

    @Test
    fun routeArgsOfTypeSafeRoute() {
        val host = Host {}
        // Captured before navigating, so a non-Details entry can be checked, which the test
        // expects to yield null.
        val home = host.nav.currentBackStackEntry!!
        host.nav.navigate(Details(7))
        // tab is null, so only id appears.
        assertEquals(mapOf("id" to "7"), extractEllarixRouteArgsNav2<Details>(host.nav.currentBackStackEntry!!))
        assertNull(extractEllarixRouteArgsNav2<Details>(home))
    }

    @Test
    fun routeArgsNameEnumsAndRejectNestedClasses() {
        // The enum is given by name, and the null details is left out.
        assertEquals(mapOf("tab" to "Photos"), extractEllarixRouteArgs(serializer(), Filter(Tab.Photos)))
        assertThrows(IllegalStateException::class.java) {
            // A non-null Details begins a second structure, which throws.
            extractEllarixRouteArgs(serializer(), Filter(Tab.Photos, Details(1)))
        }
    }

    @Test
    fun onlyFatalErrorsAreRethrown() {
        // Returns without throwing for an ordinary exception.
        IllegalStateException().throwIfFatal()
        assertThrows(OutOfMemoryError::class.java) { OutOfMemoryError().throwIfFatal() }
        assertThrows(InterruptedException::class.java) { InterruptedException().throwIfFatal() }
    }
}
