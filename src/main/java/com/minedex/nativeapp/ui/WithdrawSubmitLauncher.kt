/*
 * Wraps withdrawSubmit in a no-argument callback. Each invocation launches a separate coroutine in
 * scope that shares the same captured state holders.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 无参包装，在给定 scope 中启动提现提交。
 */
internal fun withdrawSubmitLauncher(
    scope: CoroutineScope,
    partyType: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    amount: MutableState<String>
): () -> Unit {
    return {
        scope.launch {
            withdrawSubmit(partyType, onDone, busy, err, amount)
        }
    }
}
