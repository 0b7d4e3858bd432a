package com.minedex.nativeapp.ui

class AdminWithdrawalsKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) :
  (Int) -> Any? {
  /**
   * index must lie within items, or items[index] throws.
   */
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
