/*
 * Holds the Row-scoped content for a logout button, held once as a value.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr

/**
 * The label goes through tr, and the font is 13 sp.
 */
private val logoutButtonLambda: @Composable RowScope.() -> Unit = {
    Text(text = tr("退出登录"), fontSize = 13.sp)
}
