/*
 * Adapts the create-member confirm to a no-argument click callback. Each call launches
 * CreateTeamMemberAction in scope with the shared states and returns at once.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class CreateTeamMemberClick(
    private val scope: CoroutineScope,
    private val username: MutableState<String>,
    private val name: MutableState<String>,
    private val pwd: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val members: MutableState<List<JSONObject>>,
    private val keys: MutableState<List<JSONObject>>,
    private val err: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Each click starts its own coroutine, so several rapid clicks can each send a create
        // request.
        scope.launch { CreateTeamMemberAction(username, name, pwd, showCreate, loading, members, keys, err).invoke() }
    }
}
