/*
 * Text-change handler that replaces valueState with each new string as typed, with no trimming or
 * checks.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class AdminConfigsValueChanged(
    private val valueState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        valueState.value = it
    }
}
