/*
 * Saves the edited bid, daily and total amounts for the campaign. It sets busy and clears the
 * error, then sends the update and calls onSaved on success. On an exception it stores the
 * message, and the finally block clears busy in every case.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import org.json.JSONObject

internal class EditCampaignSave(
    private val c: JSONObject,
    private val onSaved: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val bid: MutableState<String>,
    private val daily: MutableState<String>,
    private val total: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        busy.value = true
        err.value = null
        try {
            // Blank or unparsable amounts are sent as 0.
            Api.updateCampaign(
                c.optLong("id"),
                bid.value.toLongOrNull() ?: 0L,
                daily.value.toLongOrNull() ?: 0L,
                total.value.toLongOrNull() ?: 0L,
            )
            onSaved()
        } catch (e: Exception) {
            err.value = e.message
        } finally {
            busy.value = false
        }
    }
}
