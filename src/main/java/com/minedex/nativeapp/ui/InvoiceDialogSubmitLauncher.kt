/*
 * Submits an invoice request in a coroutine. Before the call it marks the form busy and clears any
 * old error. It sends the amount, converted to fen, along with the trimmed title. On success it
 * calls onDone, and on failure it shows the exception message.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

private class InvoiceDialogSubmitLauncher(
    private val scope: CoroutineScope,
    private val partyType: String,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val amount: MutableState<String>,
    private val title: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            err.value = null
            try {
                // amount is entered in yuan and sent in fen
                val fen = ((amount.value.toDoubleOrNull() ?: 0.0) * 100).roundToLong()
                Api.applyInvoice(partyType, title.value.trim(), fen)
                onDone()
            } catch (e: Exception) {
                // A null message leaves the error cleared.
                err.value = e.message
            } finally {
                // Runs after both success and failure, so busy never stays set.
                busy.value = false
            }
        }
    }
}
