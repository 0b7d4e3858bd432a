/*
 * Returns null for every input value, whatever it holds.
 */
package com.minedex.nativeapp.ui

object AdminInvoicesItemsNoKey : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
