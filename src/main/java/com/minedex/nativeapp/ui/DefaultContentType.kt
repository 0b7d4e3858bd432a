/*
 * Content-type function that returns null for every item, including null.
 */
package com.minedex.nativeapp.ui

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
