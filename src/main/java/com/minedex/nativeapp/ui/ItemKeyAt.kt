/*
 * Maps an index to key(items[index]); the key function must return non-null.
 */
package com.minedex.nativeapp.ui

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
