package com.minedex.nativeapp.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

// The compiled row pieces (Admin*ItemContent) call VcRow in its compiled form: the arguments, then the composer, the
// changed flags and the mask of arguments left at their defaults. This forwards such a call to the composable VcRow.
private val vcRowLambda: @Composable (String, String, String?, Color, (() -> Unit)?) -> Unit =
    { title, subtitle, action, actionColor, onAction -> VcRow(title, subtitle, action, actionColor, onAction) }

fun VcRow(title: String, subtitle: String, action: String?, actionColor: Color, onAction: (() -> Unit)?,
          composer: Composer, changed: Int, default: Int) =
    // A checked cast to Function7 fails (the composable lambda reports another arity); the erased one holds.
    erased<(String, String, String?, Color, (() -> Unit)?, Composer, Int) -> Unit>(vcRowLambda)(title, subtitle,
        if (default and 0x4 != 0) null else action, if (default and 0x8 != 0) brandAccent else actionColor,
        if (default and 0x10 != 0) null else onAction, composer, changed)

@Suppress("UNCHECKED_CAST")
internal fun <T> erased(f: Any): T = f as T
