/*
 * Turns a per-item content-type lambda into a lookup by index over items; an index outside items
 * throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private class ClientsTabContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
