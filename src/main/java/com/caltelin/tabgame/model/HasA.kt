package com.caltelin.tabgame.model

/**
 * True when some element matches the predicate.
 */
fun <T> Iterable<T>.hasA(predicate: (T) -> Boolean): Boolean = any(predicate)
