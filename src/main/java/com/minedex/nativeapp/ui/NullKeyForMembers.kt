/*
 * Returns null for every member JSON object, ignoring its contents.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private val NullKeyForMembers: (JSONObject) -> Nothing? = { null }
