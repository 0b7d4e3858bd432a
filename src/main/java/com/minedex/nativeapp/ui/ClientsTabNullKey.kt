/*
 * Function object that ignores its argument and always returns null.
 */
package com.minedex.nativeapp.ui

private object ClientsTabNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
