/*
 * Stores each edit of the title exactly as typed, with no trimming or filtering.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class InvoiceDialogTitleSetter(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
