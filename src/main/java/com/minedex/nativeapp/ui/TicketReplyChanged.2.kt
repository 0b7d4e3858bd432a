package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

/**
 * Change handler that stores each edit, untrimmed, as the reply draft.
 */
internal class TicketReplyChanged(
    private val replyState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        replyState.value = value
    }
}
