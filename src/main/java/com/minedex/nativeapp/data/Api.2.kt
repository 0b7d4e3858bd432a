package com.minedex.nativeapp.data

import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

/** Resolve a backend message: messageTpl+params, or a messageKey, else message/fallback. */
private fun msgOf(json: JSONObject, fallback: String): String {
    val tpl = json.optString("messageTpl", "")
    if (tpl.isNotEmpty()) {
        var s = tr(tpl)
        val params = json.optJSONArray("messageParams")
        if (params != null) {
            for (i in 0 until params.length()) {
                // Each param fills the next {} in order, so "a{}b{}" with [1,2] gives "a1b2".
                // Surplus params are dropped and unfilled {} remain.
                s = s.replaceFirst("{}", params.optString(i), ignoreCase = false)
            }
        }
        return s
    }
    val key = json.optString("messageKey", "")
    if (key.isNotEmpty()) return tr(key)
    return json.optString("message", fallback)
}
