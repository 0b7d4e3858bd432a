/*
 * Turns a per-item content-type function into an index lookup; out-of-range indexes throw.
 */
package com.minedex.nativeapp.ui

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
