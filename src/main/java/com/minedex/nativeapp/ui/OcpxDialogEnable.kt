/*
 * Sets the shared enabled state to true whenever it is invoked.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

internal class OcpxDialogEnable(
    private val enabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        enabled.value = true
    }
}
