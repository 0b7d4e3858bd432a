/*
 * Keeps only the digit characters of the typed daily value, e.g. "-30 " is stored as "30".
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class EditCampaignDailyInput(
    private val daily: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        daily.value = input.filter { it.isDigit() }
    }
}
