package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr

/**
 * Composes nothing; a single shared value for a slot that must stay empty.
 */
internal val themeEmptyLambda: @Composable () -> Unit = {}
internal val themeCloseButtonLambda: @Composable RowScope.() -> Unit = { Text(text = tr("关闭")) }

// MoneyReportScreens.kt's name for textSub (a second name in Components.kt would clash with it on the JVM).
internal val TextSub get() = textSub
