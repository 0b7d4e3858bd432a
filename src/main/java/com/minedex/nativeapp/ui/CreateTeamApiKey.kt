/*
 * Creates an API key with a translated label; on success it stores the returned key string and
 * reloads members and keys through reloadTeam.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

private suspend fun createTeamApiKey(
    newKeyState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    membersState: MutableState<List<JSONObject>>,
    keysState: MutableState<List<JSONObject>>,
    errState: MutableState<String?>,
) {
    // A failed create changes only errState, to its message.
    runCatching { Api.createApiKey(tr("原生端创建")) }
        .onSuccess {
            // A null response sets newKeyState to null.
            newKeyState.value = it?.optString("key")
            reloadTeam(loadingState, membersState, keysState, errState)
        }.onFailure { errState.value = it.message }
}
