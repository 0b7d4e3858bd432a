package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api

/**
 * 提交提现申请，金额按分提交。成功后调用 onDone，失败时把异常信息写入 err。
 */
internal suspend fun withdrawSubmit(
    partyType: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    amount: MutableState<String>
) {
    busy.value = true
    // Clear the previous error before each new attempt.
    err.value = null
    try {
        // Empty or unparseable input becomes 0 cents; "12.34" becomes 1234.
        val cents = Math.round((amount.value.toDoubleOrNull() ?: 0.0) * 100)
        Api.applyWithdraw(partyType, cents)
        onDone()
    } catch (e: Exception) {
        err.value = e.message
    } finally {
        busy.value = false
    }
}
