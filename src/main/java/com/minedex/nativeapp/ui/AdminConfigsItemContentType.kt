/*
 * Turns a list index into a content type by applying the per-item function to items[index].
 */
package com.minedex.nativeapp.ui


class AdminConfigsItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
