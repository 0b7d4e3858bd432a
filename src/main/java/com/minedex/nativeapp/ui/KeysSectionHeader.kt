package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * The title is not passed through tr; the count is the list size.
 */
@Composable private fun LazyItemScope.KeysSectionHeader(keysState: MutableState<List<JSONObject>>) { SectionTitle("API Key", keysState.value.size.toString()) }
