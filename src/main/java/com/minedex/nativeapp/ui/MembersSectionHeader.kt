/*
 * Shows the translated members section title beside the current member count, re-read from
 * membersState on each recomposition.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

@Composable internal fun LazyItemScope.MembersSectionHeader(membersState: State<List<JSONObject>>) { SectionTitle(tr("成员"), membersState.value.size.toString()) }
