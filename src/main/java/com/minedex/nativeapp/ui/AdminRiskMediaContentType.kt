/*
 * Turns a list index into a content type by applying contentType to items[i].
 */
package com.minedex.nativeapp.ui

class AdminRiskMediaContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
