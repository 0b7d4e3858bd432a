package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class AmountInputChange(private val amount: MutableState<String>) : (String) -> Unit {
    // Keeps only digits and the decimal point.
    override fun invoke(it: String) {
        // Several points can pass; submit then treats the amount as zero.
        amount.value = it.filter { ch -> ch.isDigit() || ch == '.' }
    }
}
