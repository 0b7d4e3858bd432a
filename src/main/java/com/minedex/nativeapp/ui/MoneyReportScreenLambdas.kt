/*
 * Holds fixed list-item bodies for empty states; they are stored once as values, so each use
 * passes the same lambda instance.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr

/**
 * Draws nothing, unlike the two bodies below that show an EmptyBox.
 */
private val emptyRangeLambda: @Composable LazyItemScope.() -> Unit = {}
private val emptyMaterialLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(tr("该区间没有素材数据"))
}
private val emptyFactorLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(tr("暂无归因数据"))
}
