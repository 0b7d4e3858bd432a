/*
 * Callback that stores each edited text into the reason state via adminReviewCreativesSetReason.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class AdminReviewReasonChange(
    private val reason: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        adminReviewCreativesSetReason(reason, text)
    }
}
