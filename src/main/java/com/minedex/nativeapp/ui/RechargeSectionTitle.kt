/*
 * Header item with the recharge count; reading the MutableState during composition updates it when
 * the list changes.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

internal fun rechargeSectionTitle(recharges: MutableState<List<JSONObject>>): @Composable LazyItemScope.() -> Unit = { SectionTitle(tr("充值单"), recharges.value.size.toString()) }
