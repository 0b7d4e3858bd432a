/*
 * Turns a lazy-list index into the key of the item there.
 */
package com.minedex.nativeapp.ui

class AdminPrivacyKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
