/*
 * A click handler that submits a refund in a coroutine on the given scope. It marks busy and
 * clears err. It converts the amount to cents and calls Api.applyRefund with the trimmed reason,
 * then onDone. Any exception's message goes into err, and busy is reset either way.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RefundSubmitClick(
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val amount: MutableState<String>,
    private val reason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            err.value = null
            try {
                // Amount is entered in yuan and sent in cents.
                val cents = ((amount.value.toDoubleOrNull() ?: 0.0) * 100).roundToLong()
                // Text that does not parse counts as 0.0, and tiny amounts round down, so "abc" or
                // "0.004" gives 0 cents and fails here.
                check(cents > 0) { tr("金额必须大于 0") }
                Api.applyRefund(cents, reason.value.trim())
                // onDone runs only when applyRefund returns without throwing.
                onDone()
            } catch (e: Exception) {
                err.value = e.message
            } finally {
                // busy is reset in finally, so the control is freed again even after a failure.
                busy.value = false
            }
        }
    }
}
