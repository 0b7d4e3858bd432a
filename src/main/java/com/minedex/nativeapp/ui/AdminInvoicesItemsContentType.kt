/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package com.minedex.nativeapp.ui

class AdminInvoicesItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
