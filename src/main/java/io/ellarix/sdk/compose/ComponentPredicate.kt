/*
 * Decides whether a component of type T is tracked, and may give it a view name.
 */
package io.ellarix.sdk.compose

public interface ComponentPredicate<T> {

    public fun accept(component: T): Boolean

    public fun getViewName(component: T): String?
}
