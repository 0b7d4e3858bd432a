/*
 * Each call runs the key lambda on the item at that index; an out-of-range index throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

/** 按下标取列表项的 key。 */
private class PrivacyTabKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
