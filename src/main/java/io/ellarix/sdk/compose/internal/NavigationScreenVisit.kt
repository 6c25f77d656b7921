/*
 * Thin bridges between navigation tracking and the core. The begin function opens a core visit and
 * wraps it, and the finish function closes that same wrapped record, so begin must run first.
 */
package io.ellarix.sdk.compose.internal

import io.ellarix.data.timeline.ScreenType
import io.ellarix.sdk.EllarixCore

/** A visit opened by navigation tracking; [currentVisit] is the core's record of it. */
internal class NavigationScreenVisit(val currentVisit: EllarixCore.ScreenVisit)

internal fun beginNavigationScreenVisit(sdk: EllarixCore, viewName: String, screenType: ScreenType) =
    NavigationScreenVisit(sdk.openScreenVisit(viewName, screenType))

internal fun finishNavigationScreenVisit(sdk: EllarixCore, navigationScreenVisit: NavigationScreenVisit) =
    sdk.finishScreenVisit(navigationScreenVisit.currentVisit)

/**
 * The constant's name, "ViewTracking", is the instrumentation string the core stores.
 */
internal enum class InstrumentationType { ViewTracking }

/** Tells [sdk] that this instrumentation is in use, applied by the SDK itself when [isInternal]. */
internal fun sendTelemetry(isInternal: Boolean, instrumentationType: InstrumentationType, sdk: EllarixCore) =
    sdk.sendTelemetry(instrumentationType.name, isInternal)
