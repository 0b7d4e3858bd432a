/*
 * Stores the typed total with all non-digit characters stripped; empty input stays empty.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class EditCampaignTotalInput(
    private val total: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        total.value = input.filter { it.isDigit() }
    }
}
