/*
 * Renders the invoice section header as a lazy list item, with the translated heading and the
 * current invoice count. Reading invoices.value during composition redraws the header when the
 * list changes.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

private class InvoiceSectionTitle(
    private val invoices: MutableState<List<JSONObject>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionTitle(tr("发票"), "${invoices.value.size}")
    }
}
