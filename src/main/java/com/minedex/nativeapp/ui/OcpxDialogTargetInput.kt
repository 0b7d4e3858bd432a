/*
 * Keeps only the digit characters of the typed target before storing it, e.g. "1,000" becomes
 * "1000".
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class OcpxDialogTargetInput(
    private val target: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        target.value = input.filter { it.isDigit() }
    }
}
