/*
 * Stores each edit as the amount, with every character except digits and dots removed.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class InvoiceDialogAmountFilter(
    private val amount: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        amount.value = value.filter { it.isDigit() || it == '.' }
    }
}
