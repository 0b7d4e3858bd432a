/*
 * Answers null for any item passed, whatever its type, null included.
 */
package com.minedex.nativeapp.ui

private object MoneyScreenNoKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
