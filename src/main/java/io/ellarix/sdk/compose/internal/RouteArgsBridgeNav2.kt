package io.ellarix.sdk.compose.internal

import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import io.ellarix.annotation.EllarixInternalApi
import io.ellarix.sdk.core.throwIfFatal
import kotlinx.serialization.serializer

/**
 * Nav2 bridge for the route-args extractor: decodes the back stack entry's
 * route as `T` with [toRoute] and passes it to [extractEllarixRouteArgs]
 * together with the serializer for `T`.
 *
 * Returns null when either step fails with a non-fatal error.
 */
@EllarixInternalApi
inline fun <reified T : Any> extractEllarixRouteArgsNav2(
    backStackEntry: NavBackStackEntry,
): Map<String, String>? {
    // Fatal errors are rethrown by throwIfFatal; anything else yields null.
    return runCatching {
        // An undecodable route fails here, and the outer catch then returns null.
        val route = backStackEntry.toRoute<T>()
        // A fatal error rethrown here is caught by the outer runCatching and rethrown again by its
        // throwIfFatal.
        runCatching {
            extractEllarixRouteArgs(serializer<T>(), route)
        }.onFailure { it.throwIfFatal() }.getOrNull()
    }.onFailure { it.throwIfFatal() }.getOrNull()
}
