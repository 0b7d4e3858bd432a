/*
 * Stores each text it receives in noDelegate, replacing the previous value.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class AdminInvoicesNoChange(private val noDelegate: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        noDelegate.value = text
    }
}
