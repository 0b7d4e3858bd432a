/*
 * Turns an item-based contentType lambda into an index-based one by looking up items[index].
 */
package com.minedex.nativeapp.ui

class ItemsContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
