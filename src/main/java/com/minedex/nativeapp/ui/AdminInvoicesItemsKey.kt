/*
 * Maps a lazy-list index to a key by applying key to items[index].
 */
package com.minedex.nativeapp.ui

class AdminInvoicesItemsKey(private val key: (Any?) -> Any?, private val items: List<*>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
