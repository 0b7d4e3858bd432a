/*
 * Click handler that launches a coroutine in the given scope to run EditCampaignSave with the same
 * campaign, callback and states, so the click returns at once while the save proceeds.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class EditCampaignSaveClick(
    private val scope: CoroutineScope,
    private val c: JSONObject,
    private val onSaved: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val bid: MutableState<String>,
    private val daily: MutableState<String>,
    private val total: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Each click builds a new EditCampaignSave, which reads the current state values when
            // it runs.
            EditCampaignSave(
                c = c,
                onSaved = onSaved,
                busy = busy,
                err = err,
                bid = bid,
                daily = daily,
                total = total,
            ).invoke()
        }
    }
}
