/*
 * Stores the bid text with every non-digit character removed, so "12.5a" becomes "125".
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class EditCampaignBidInput(
    private val bid: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        bid.value = input.filter { it.isDigit() }
    }
}
