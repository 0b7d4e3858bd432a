/*
 * Callback that writes each new body string into bodyState, replacing the previous text.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class TicketBodyChanged(
    private val bodyState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        bodyState.value = value
    }
}
