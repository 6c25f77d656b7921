/*
 * Composable entry points that attach screen tracking to a NavController. Both public effects do
 * nothing when no SDK instance is available. The plain effect also sends a view-tracking telemetry
 * event; the instrumented one does not. Each delegates to InternalNavigationViewTrackingStrategy.
 * That function ties a ComposeNavigationObserver to the current lifecycle owner and tears it down
 * when the effect leaves composition or its keys change.
 */
package io.ellarix.sdk.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import io.ellarix.annotation.EllarixInternalApi
import io.ellarix.sdk.EllarixCore
import io.ellarix.sdk.compose.internal.InstrumentationType
import io.ellarix.sdk.compose.internal.sendTelemetry

/**
 * Tracks the current screen while the user navigates between destinations of [navController],
 * and sends view tracking telemetry once.
 */
@Composable
public fun NavigationViewTrackingEffect(
    navController: NavController,
    trackArguments: Boolean = true, // TODO: check if I need this
    destinationPredicate:
        ComponentPredicate<NavDestination> = AcceptAllNavDestinations(),
    sdk:EllarixCore? = EllarixCore.defaultInstanceOrNull
) {
    if (sdk == null) {
        return
    }
    // Keyed on Unit, so the telemetry is launched once each time the effect enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { sendTelemetry(
        isInternal = false,
        instrumentationType = InstrumentationType.ViewTracking,
        sdk = sdk
    ) }
    InternalNavigationViewTrackingStrategy(
        navController = navController,
        sdk,
        destinationPredicate
    )
}


/**
 * Tracks screens the same way as NavigationViewTrackingEffect, but never sends the telemetry
 * event.
 */
@Composable
public fun InstrumentedNavigationViewTrackingEffect(
    navController: NavController,
    trackArguments: Boolean = true, // TODO: check if I need this
    destinationPredicate:
    ComponentPredicate<NavDestination> = AcceptAllNavDestinations(),
    sdk:EllarixCore? = EllarixCore.defaultInstanceOrNull
) {

    if (sdk == null) {
        return
    }
    InternalNavigationViewTrackingStrategy(
        navController = navController,
        sdk,
        destinationPredicate
    )
}

@EllarixInternalApi
@Composable
public fun InternalNavigationViewTrackingStrategy(
    navController: NavController,
    sdk: EllarixCore,
    destinationPredicate: ComponentPredicate<NavDestination> = AcceptAllNavDestinations()
) {

    // The observer reads this value only when it is created. A new predicate therefore takes
    // effect only after lifecycleOwner or navController changes and the effect restarts.
    val currentDestinationPredicate = rememberUpdatedState(destinationPredicate)

    val lifecycleOwner = LocalLifecycleOwner.current
    // A change in either key disposes the old observer and registers a new one.
    DisposableEffect(lifecycleOwner, navController) {
        val observer = ComposeNavigationObserver(
            destinationPredicate = currentDestinationPredicate.value,
            navController = navController,
            sdk = sdk
        )
        // Adding an observer replays lifecycle events up to the current state. An already resumed
        // owner therefore delivers ON_RESUME at once, which registers the destination listener.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Removing the observer dispatches no ON_PAUSE, so the open visit is closed and the
            // listener removed explicitly here.
            observer.onDispose()
        }
    }
}
