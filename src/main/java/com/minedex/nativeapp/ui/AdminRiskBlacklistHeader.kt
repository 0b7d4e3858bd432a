/*
 * Shows the blacklist section title in a lazy list, with the current number of blacklist entries
 * as its count text.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

internal class AdminRiskBlacklistHeader(
    private val blacklist: MutableState<List<JSONObject>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading blacklist.value here makes the title recompose whenever the list state is
        // replaced.
        SectionTitle(tr("黑名单"), blacklist.value.size.toString())
    }
}
