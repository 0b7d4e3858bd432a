/*
 * Same index lookup as ItemContentTypeAt: contentType applied to items[index].
 */
package com.minedex.nativeapp.ui

class ItemContentTypeAtAlt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
