/*
 * Returns key of items[index] for the given index; an index outside the list throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private class MoneyScreenRefundKey(
  private val key: (Any?) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? =
    key(items[index])
}
