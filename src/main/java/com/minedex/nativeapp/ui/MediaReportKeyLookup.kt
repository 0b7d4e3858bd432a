/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.minedex.nativeapp.ui

private class MediaReportKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
