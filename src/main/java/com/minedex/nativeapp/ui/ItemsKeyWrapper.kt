/*
 * Turns an item-based key lambda into an index-based one via items[index].
 */
package com.minedex.nativeapp.ui

class ItemsKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
