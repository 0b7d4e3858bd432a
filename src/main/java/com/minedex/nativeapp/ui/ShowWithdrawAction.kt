/*
 * Sets the showWithdraw flag to true; calling it again while it is already true changes nothing.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class ShowWithdrawAction(
    private val showWithdraw: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWithdraw.value = true
    }
}
