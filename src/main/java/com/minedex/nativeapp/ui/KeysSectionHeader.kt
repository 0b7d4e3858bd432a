/*
 * Shows the API Key section title beside the current key count, re-read from keysState on
 * recomposition.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import org.json.JSONObject

@Composable internal fun LazyItemScope.KeysSectionHeader(keysState: State<List<JSONObject>>) { SectionTitle("API Key", keysState.value.size.toString()) }
