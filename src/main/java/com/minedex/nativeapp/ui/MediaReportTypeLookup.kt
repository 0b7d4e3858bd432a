/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.minedex.nativeapp.ui

private class MediaReportTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
