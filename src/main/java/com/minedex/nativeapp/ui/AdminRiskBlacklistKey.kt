/*
 * Turns a list index into a key by applying key to items[i].
 */
package com.minedex.nativeapp.ui

class AdminRiskBlacklistKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
