/*
 * Click handler that marks one config row as the edit target by storing that same JSONObject in
 * targetState.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class AdminConfigsEditAction(
    private val c: JSONObject,
    private val targetState: MutableState<JSONObject?>,
) : Function0<Unit> {
    override fun invoke() {
        targetState.value = c
    }
}
