/*
 * Maps a list index to the key that key computes for the item at that index.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

internal class AdminUsersKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
