package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

/**
 * The count is the loaded member list size, so "0" when empty.
 */
@Composable private fun LazyItemScope.MembersSectionHeader(membersState: MutableState<List<JSONObject>>) { SectionTitle(tr("成员"), membersState.value.size.toString()) }
