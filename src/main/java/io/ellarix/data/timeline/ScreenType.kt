package io.ellarix.data.timeline

/** How the screen of a visit was tracked. */
public enum class ScreenType { COMPOSE_NAV2 }
