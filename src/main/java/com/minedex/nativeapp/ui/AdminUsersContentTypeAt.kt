/*
 * Maps a list index to the content type that contentType computes for the item at that index.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

internal class AdminUsersContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
