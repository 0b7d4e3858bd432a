/*
 * Returns null for every API key JSON object, ignoring its contents.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private val NullKeyForApiKeys: (JSONObject) -> Nothing? = { null }
