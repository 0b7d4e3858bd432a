/*
 * Renders a lazy-list item with a translated create button followed by a 4 dp spacer; a tap does
 * nothing but set showCreate to true.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.minedex.nativeapp.i18n.tr

@Composable
fun LazyItemScope.CampaignsTabCreateItem(showCreate: MutableState<Boolean>) {
        // remember keeps one click lambda across recompositions.
        VcButton(tr("+ 新建计划"), onClick = remember { { showCreate.value = true } })
        Spacer(Modifier.height(4.dp))
}
