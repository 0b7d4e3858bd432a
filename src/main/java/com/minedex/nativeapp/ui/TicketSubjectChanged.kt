/*
 * Callback that writes each new subject string into subjectState, replacing the previous text.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class TicketSubjectChanged(
    private val subjectState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        subjectState.value = value
    }
}
