/*
 * Turns a per-item key function into a per-index one over messages.
 */
package com.minedex.nativeapp.ui

class TicketMessageKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
