package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import org.json.JSONObject

internal class UserStatusToggle(
    private val u: JSONObject,
    private val loadingDelegate: MutableState<Boolean>,
    private val rowsDelegate: MutableState<List<JSONObject>>,
) {
    // Switches an ACTIVE user to DISABLED and any other status to ACTIVE, then reloads the list.
    suspend operator fun invoke() {
        // A failed update is swallowed; the list still reloads, so the shown status comes from a
        // fresh load.
        runCatching { Api.setUserStatus(u.optLong("id"), if (u.optString("status") == "ACTIVE") "DISABLED" else "ACTIVE") }
        reloadUsers(loadingDelegate, rowsDelegate)
    }
}
