package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Fixed 12sp text in DangerColor, returned as a lazy list item.
 */
internal fun dangerText(text: String): @Composable LazyItemScope.() -> Unit = { Text(text, color = DangerColor, fontSize = 12.sp) }
