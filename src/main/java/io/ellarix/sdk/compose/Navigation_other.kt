package io.ellarix.sdk.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination

import io.ellarix.annotation.EllarixInternalApi
import io.ellarix.sdk.EllarixCore

@EllarixInternalApi
@Composable
public fun InternalNavigationViewTrackingStrategy(
    navController: NavController,
    sdk: EllarixCore,
    destinationPredicate: ComponentPredicate<NavDestination> = AcceptAllNavDestinations()
) {

    val currentDestinationPredicate = rememberUpdatedState(destinationPredicate)

    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect restarts when the lifecycle owner or controller changes, disposing the old
    // observer first.
    DisposableEffect(lifecycleOwner, navController) {
        val observer = ComposeNavigationObserver(
            destinationPredicate = currentDestinationPredicate.value,
            navController = navController,
            sdk = sdk
        )
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Finishes any open visit and detaches the destination listener, which removing the
            // lifecycle observer alone does not do.
            observer.onDispose()
        }
    }
}
