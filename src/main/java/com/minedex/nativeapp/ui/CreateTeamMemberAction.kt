package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import org.json.JSONObject

internal class CreateTeamMemberAction(
    private val username: MutableState<String>,
    private val name: MutableState<String>,
    private val pwd: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val members: MutableState<List<JSONObject>>,
    private val keys: MutableState<List<JSONObject>>,
    private val err: MutableState<String>
) {
    suspend fun invoke() {
        // A failed create is caught here, so the dialog stays open; its message goes to err.
        runCatching {
            // Username and name are trimmed; the password is sent as typed, so leading or trailing
            // spaces stay part of it.
            Api.createMember(username.value.trim(), name.value.trim(), pwd.value)
        }.onSuccess {
            // Only a successful create closes the dialog and refreshes the team lists.
            showCreate.value = false
            reloadTeam(loading, members, keys, err)
        }.onFailure { err.value = it.message ?: "" }
    }
}
