/*
 * Maps an index to items[index] and returns contentType of that item; an index outside the list
 * throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private class MoneyScreenRefundContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? =
    contentType(items[index])
}
