package com.minedex.nativeapp.ui

import org.json.JSONObject

// Maps a lazy-list index to the content type of the member at that index.
private fun MemberContentType(contentType: (JSONObject) -> Any?, items: List<JSONObject>): (Int) -> Any? = { index -> contentType(items[index]) }
