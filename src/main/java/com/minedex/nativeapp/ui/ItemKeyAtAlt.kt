/*
 * Same as ItemKeyAt: index picks the item, then key gives non-null.
 */
package com.minedex.nativeapp.ui

class ItemKeyAtAlt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
