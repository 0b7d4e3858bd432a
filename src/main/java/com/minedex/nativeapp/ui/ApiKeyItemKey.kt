package com.minedex.nativeapp.ui

import org.json.JSONObject

// Maps a lazy-list index to the key of the API key at that index.
private fun ApiKeyItemKey(key: (JSONObject) -> Any, items: List<JSONObject>): (Int) -> Any? = { index -> key(items[index]) }
