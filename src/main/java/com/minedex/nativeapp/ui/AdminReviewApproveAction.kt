/*
 * Approves one creative in the admin review queue and then reloads the list.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class AdminReviewApproveAction(
    private val scope: CoroutineScope,
    private val c: JSONObject,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
) : () -> Unit {
    override fun invoke() {
        // runCatching swallows any failure from the review call, so the reload always runs;
        // optLong gives 0 when the id is absent.
        scope.launch { runCatching { Api.reviewCreative(c.optLong("id"), true, tr("通过")) }; adminReviewCreativesReload(loading, rows) }
    }
}
