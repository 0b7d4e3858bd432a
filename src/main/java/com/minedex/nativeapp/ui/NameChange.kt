/*
 * Builds a text-change callback that writes each new value into nameState.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

private fun NameChange(nameState: MutableState<String>): (String) -> Unit = { value -> nameState.value = value }
