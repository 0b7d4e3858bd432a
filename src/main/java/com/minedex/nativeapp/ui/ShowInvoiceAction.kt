/*
 * Sets the showInvoice flag to true; calling it again while it is already true changes nothing.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class ShowInvoiceAction(
    private val showInvoice: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showInvoice.value = true
    }
}
