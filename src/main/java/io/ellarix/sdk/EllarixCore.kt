/*
 * Records screen visits and instrumentation telemetry in the order they arrive, and exposes both
 * to readers as read-only lists. A visit is opened by openScreenVisit, which stamps its start
 * time, and is closed by passing that same object to finishScreenVisit. The companion holds the
 * one default instance that start creates.
 */
package io.ellarix.sdk

import android.util.Log
import io.ellarix.data.timeline.ScreenType

/**
 * The SDK core: keeps, in order, the screen visits that modules open and finish and the
 * instrumentation telemetry they send, for the app to read.
 */
public class EllarixCore {
    public val logger: Logger = Logger()
    private val visits = mutableListOf<ScreenVisit>()
    private val telemetryRecords = mutableListOf<Telemetry>()
    /**
     * Returns the backing list itself, not a copy, so a list read earlier also shows visits opened
     * or finished after it was read.
     */
    public val screenVisits: List<ScreenVisit> get() = visits
    public val telemetry: List<Telemetry> get() = telemetryRecords

    /**
     * The record returned is the same object that was appended, so a later finishScreenVisit on it
     * changes the stored entry.
     */
    public fun openScreenVisit(name: String, screenType: ScreenType): ScreenVisit =
        ScreenVisit(name, screenType, System.currentTimeMillis()).also { visits += it }

    public fun finishScreenVisit(visit: ScreenVisit) {
        // A second call overwrites the earlier end time.
        visit.endTime = System.currentTimeMillis()
    }

    public fun sendTelemetry(instrumentation: String, isInternal: Boolean) {
        telemetryRecords += Telemetry(instrumentation, isInternal)
    }

    /** [endTime] is null while the visit is open. */
    public data class ScreenVisit(
        val name: String,
        val screenType: ScreenType,
        val startTime: Long,
        var endTime: Long? = null
    )

    /** [isInternal]: the SDK itself, not the app, applied the instrumentation. */
    public data class Telemetry(val instrumentation: String, val isInternal: Boolean)

    public class Logger {
        public fun d(message: String) {
            Log.d("Ellarix", message)
        }
    }

    public companion object {
        /** Null until the app calls [start], then the instance it started. */
        public var defaultInstanceOrNull: EllarixCore? = null
            /**
             * Only start assigns it, so the value stays null until an app starts the SDK.
             */
            private set

        /** Starts the SDK once; later calls return the same instance. */
        public fun start(): EllarixCore =
            defaultInstanceOrNull ?: EllarixCore().also { defaultInstanceOrNull = it }
    }
}
