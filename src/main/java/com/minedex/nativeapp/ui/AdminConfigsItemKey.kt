/*
 * Turns a list index into a key by applying the per-item function to items[index].
 */
package com.minedex.nativeapp.ui


class AdminConfigsItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
