/*
 * Header item counting refunds; its number comes from the current list's size at composition.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

internal fun refundSectionTitle(refunds: MutableState<List<JSONObject>>): @Composable LazyItemScope.() -> Unit = { SectionTitle(tr("退款记录"), refunds.value.size.toString()) }
