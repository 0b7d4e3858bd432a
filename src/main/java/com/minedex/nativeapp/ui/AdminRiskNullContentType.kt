/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.minedex.nativeapp.ui

object AdminRiskNullContentType : (Any) -> Any? {
    override fun invoke(p1: Any) = null
}
