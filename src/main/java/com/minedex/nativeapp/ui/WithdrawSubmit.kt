/*
 * Submits a withdrawal. It sets busy and clears err, converts the amount text to rounded cents,
 * then calls Api.applyWithdraw followed by onDone. Any exception message goes to err, and busy is
 * reset.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr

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
    err.value = null
    try {
        // Empty or unparseable input is refused with a message; "12.34" becomes 1234.
        val cents = Math.round((amount.value.toDoubleOrNull() ?: return run { err.value = tr("最低提现 100 元") }) * 100)
        Api.applyWithdraw(partyType, cents)
        // Reached only when applyWithdraw returns without throwing.
        onDone()
    } catch (e: Exception) {
        err.value = e.message
    } finally {
        // The early return for unparseable input also passes through here, so busy is cleared on
        // that path as well.
        busy.value = false
    }
}
