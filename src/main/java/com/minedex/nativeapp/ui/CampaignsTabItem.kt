/*
 * Renders the campaign at the given index as a card and wires up its three actions. Toggling
 * launches a coroutine that flips the status through Api and then reloads the rows. The OCPX and
 * edit actions only store the campaign in their target states.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import com.minedex.nativeapp.data.Api

@Composable
fun LazyItemScope.CampaignsTabItem(
        items: List<JSONObject>,
        index: Int,
        launchScope: CoroutineScope,
        loading: MutableState<Boolean>,
        rows: MutableState<List<JSONObject>>,
        error: MutableState<String?>,
        ocpxTarget: MutableState<JSONObject?>,
        editTarget: MutableState<JSONObject?>,
) {
                val c = items[index]
                // Any status other than "ACTIVE", including a missing one, is sent as "ACTIVE"; a
                // missing id is sent as 0, the optLong default.
                CampaignCard(
                        c = c,
                        onToggle = {
                                launchScope.launch {
                                        // A failed status change still reloads the list
                                        runCatching { Api.setCampaignStatus(c.optLong("id"), if (c.optString("status") == "ACTIVE") "PAUSED" else "ACTIVE") }
                                        campaignsTabReload(loading, rows, error)
                                }
                        },
                        onOcpx = { ocpxTarget.value = c },
                        onEdit = { editTarget.value = c },
                )
}
