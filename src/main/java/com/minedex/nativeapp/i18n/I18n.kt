package com.minedex.nativeapp.i18n

import kotlin.jvm.JvmStatic

/**
 * Forwards to the same function, so Java and Kotlin callers always get identical text.
 */
object I18n {
    // Java-friendly entry point that forwards to the top-level tr.
    @JvmStatic
    fun tr(zh: String): String = com.minedex.nativeapp.i18n.tr(zh)
}

/** zh strings are the source keys; a string without a translation passes through unchanged. */
fun tr(zh: String): String = zh
