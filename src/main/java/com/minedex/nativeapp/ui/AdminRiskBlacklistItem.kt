/*
 * Draws one blacklist entry as a row of ip and reason. Its remove action launches a coroutine that
 * deletes the entry by id and then reloads loading, ivt and blacklist together.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AdminRiskBlacklistItem(
    private val items: List<JSONObject>,
    private val coroutineScope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val ivt: MutableState<JSONObject?>,
    private val blacklist: MutableState<List<JSONObject>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        VcRow(item.optString("ip"), item.optString("reason"), tr("移除"), DangerColor, {
            // The work belongs to coroutineScope, so cancelling that scope also drops a pending
            // removal and its reload.
            coroutineScope.launch {
                // runCatching discards any failure, and a missing id is sent as 0.
                runCatching { Api.removeBlacklist(item.optLong("id")) }
                // Reload the risk data whether or not the removal succeeded
                adminRiskReload(loading, ivt, blacklist)
            }
        })
    }
}
