/*
 * Returns null for every item it is given, null included.
 */
package com.minedex.nativeapp.ui

private object MoneyScreenNoContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
