/*
 * Stores each changed reply string in replyDelegate, replacing its earlier value.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class TicketReplyChanged(
    private val replyDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        replyDelegate.value = it
    }
}
