/*
 * Maps an index to contentType of the message at that index.
 */
package com.minedex.nativeapp.ui

class TicketMessageTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
