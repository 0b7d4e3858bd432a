/*
 * Click callback for a ticket: each call launches LoadTicketDetail in scope and returns at once;
 * detail updates only when the request succeeds.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class LoadTicketDetailClick(
    private val scope: CoroutineScope,
    private val t: JSONObject,
    private val detail: MutableState<JSONObject?>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { LoadTicketDetail(t, detail).invoke() }
    }
}
