/*
 * Lets a catch block rethrow VM errors and interruption, continuing otherwise.
 */
package io.ellarix.sdk.core

/** Rethrows the VM's own errors and thread interruption; returns for any other throwable. */
public fun Throwable.throwIfFatal() {
    if (this is VirtualMachineError || this is InterruptedException) throw this
}
