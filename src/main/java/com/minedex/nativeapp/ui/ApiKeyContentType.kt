package com.minedex.nativeapp.ui

import org.json.JSONObject

// Maps a lazy-list index to the content type of the API key at that index.
private fun ApiKeyContentType(contentType: (JSONObject) -> Any?, items: List<JSONObject>): (Int) -> Any? = { index -> contentType(items[index]) }
