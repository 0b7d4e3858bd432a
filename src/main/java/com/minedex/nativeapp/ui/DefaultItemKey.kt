/*
 * Key function that ignores its item and always returns null.
 */
package com.minedex.nativeapp.ui

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
