package io.ellarix.annotation

/** Marks API meant for the SDK's own modules; it asks callers for no opt-in. */
public annotation class EllarixInternalApi
