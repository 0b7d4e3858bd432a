package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import org.json.JSONObject

/**
 * No request is sent here. This only stores c in rejectTarget.
 */
internal class AdminReviewRejectAction(
    private val c: JSONObject,
    private val rejectTarget: MutableState<JSONObject?>,
) : () -> Unit {
    // Marks this creative as the one to be rejected.
    override fun invoke() {
        rejectTarget.value = c
    }
}
