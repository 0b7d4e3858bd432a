/*
 * Builds a text-change callback that writes each new value into pwdState.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private fun PasswordChange(pwdState: MutableState<String>): (String) -> Unit = { value -> pwdState.value = value }
