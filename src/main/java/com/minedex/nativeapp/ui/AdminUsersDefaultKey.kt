/*
 * Key function that returns null for every item, whatever it is given.
 */
package com.minedex.nativeapp.ui

internal object AdminUsersDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
