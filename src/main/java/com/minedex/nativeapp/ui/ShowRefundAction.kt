/*
 * Sets the showRefund flag to true; calling it again while it is already true changes nothing.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class ShowRefundAction(
    private val showRefund: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRefund.value = true
    }
}
