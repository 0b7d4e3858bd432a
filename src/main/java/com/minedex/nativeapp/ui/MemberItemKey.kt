package com.minedex.nativeapp.ui

import org.json.JSONObject

// Maps a lazy-list index to the key of the member at that index.
private fun MemberItemKey(key: (JSONObject) -> Any, items: List<JSONObject>): (Int) -> Any? = { index -> key(items[index]) }
