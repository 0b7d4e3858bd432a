/*
 * Rejects creative c: a coroutine sends the trimmed reason with approval false, then clears the
 * reject target and reloads rows.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.minedex.nativeapp.data.Api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class AdminReviewConfirmAction(
    private val scope: CoroutineScope,
    private val c: JSONObject,
    private val reason: MutableState<String>,
    private val rejectTarget: MutableState<JSONObject?>,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // runCatching swallows any API failure, so the target is cleared and rows reload even
            // when the request fails.
            runCatching { Api.reviewCreative(c.optLong("id"), false, adminReviewCreativesReason(reason).trim()) }
            adminReviewCreativesSetRejectTarget(rejectTarget, null)
            adminReviewCreativesReload(loading, rows)
        }
    }
}
