/*
 * Draws one user row of a lazy list from the JSON item at index i. Tapping the row's action starts
 * a status toggle in the given coroutine scope, and that toggle is handed the shared loading and
 * rows states.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminUsersItemContent(
    private val items: List<JSONObject>,
    private val coroutineScope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val obj = items[i]
        // A blank name falls back to username, so name "" and username "ann" gives the title
        // "ann".
        val name = obj.optString("name").ifBlank { obj.optString("username") }
        VcRow(
            title = name,
            subtitle = obj.optString("username") + " · " + obj.optString("role"),
            action = tr(if (obj.optString("status") == "ACTIVE") "停用" else "启用"),
            actionColor = if (obj.optString("status") == "ACTIVE") DangerColor else SuccessColor
        ) {
            coroutineScope.launch {
                UserStatusToggle(obj, loadingState, rowsState)()
            }
        }
    }
}
