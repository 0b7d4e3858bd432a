/*
 * Builds a text-change callback that drops every character except digits and '.' and stores the
 * rest in amount.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

/**
 * 输入过滤：只允许数字和小数点。
 */
internal fun withdrawAmountFilter(amount: MutableState<String>): (String) -> Unit {
    return { raw: String ->
        val filtered = raw.filter { it.isDigit() || it == '.' }
        amount.value = filtered
    }
}
