/*
 * A change handler that stores the reason text as typed, with no filtering.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private class ReasonInputChange(private val reason: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it
    }
}
