package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import kotlin.jvm.functions.Function4
import org.json.JSONObject

class AdminConfigsItemContent(
    private val items: List<JSONObject>,
    private val targetState: MutableState<JSONObject?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int,
    ) {
        val c =
            items[p2]
        // The value is shown as text cut to 40 characters, and a missing value shows empty. The
        // action selects this config for editing.
        VcRow(
            c.optString("key"),
            (c.opt("value")?.toString() ?: "").take(40),
            tr("\u6539"),
            brandAccent,
            AdminConfigsEditAction(c, targetState),
            p3,
            0,
            0,
        )
    }
}
