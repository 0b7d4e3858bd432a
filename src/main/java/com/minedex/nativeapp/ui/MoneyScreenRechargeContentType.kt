/*
 * Looks up items[index] and returns what contentType gives for that item; an out-of-range index
 * throws.
 */
package com.minedex.nativeapp.ui

import org.json.JSONObject

private class MoneyScreenRechargeContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? =
    contentType(items[index])
}
