/*
 * Walks an app through starting the default SDK, tracking a NavController across navigation, pause
 * and resume, and back navigation, then prints the recorded visits and telemetry.
 */
package io.ellarix.sdk.compose

import io.ellarix.sdk.EllarixCore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An app's use: start the SDK, track a NavController, print what it recorded. */
@RunWith(RobolectricTestRunner::class)
class NavigationExample {
    @Test
    fun run() {
        val core = EllarixCore.start()
        val host = Host { NavigationViewTrackingEffect(it) }
        host.nav.navigate("settings")
        host.nav.navigate(Details(7, "photos"))
        // The tests expect pausing to finish the Details visit and resuming to open a fresh one.
        host.resumed(false)
        host.resumed(true)
        host.nav.popBackStack()
        core.screenVisits.forEach(::println)
        println(core.telemetry)
    }
}
