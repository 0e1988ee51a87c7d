/*
 * Exposes two coroutine dispatchers, one for I/O and one for default work, behind one interface
 * that callers receive.
 */
package com.telleria.circlehome.logic

import kotlinx.coroutines.CoroutineDispatcher

interface CoroutineDispatchers {
    val ioDispatcher: CoroutineDispatcher
    val defaultDispatcher: CoroutineDispatcher
}
