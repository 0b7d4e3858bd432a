/*
 * Returns the content type for a list index by applying the given function to the JSON item stored
 * there.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

internal class CreativesTabContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
