/*
 * Maps an index to key(items[index]); an index outside items throws.
 */
package com.minedex.nativeapp.ui

private class TicketItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
