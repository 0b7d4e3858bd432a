/*
 * Resolves an index to items[index] and returns its key; an out-of-range index throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private class MoneyScreenRechargeKey(
  private val key: (Any?) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? =
    key(items[index])
}
