/*
 * Default predicate that accepts every destination and supplies no view name. Any two instances of
 * the same runtime class compare equal, so default arguments created anew on each call stay
 * interchangeable.
 */
package io.ellarix.sdk.compose

import androidx.navigation.NavDestination

public open class AcceptAllNavDestinations : ComponentPredicate<NavDestination> {

    override fun accept(component: NavDestination): Boolean {
        return true
    }

    override fun getViewName(component: NavDestination): String? {
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes a subclass instance unequal to a base instance.
        if (other == null || this::class != other::class) return false
        return true
    }

    override fun hashCode(): Int {
        return this::class.hashCode()
    }
}
