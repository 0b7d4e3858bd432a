package com.minedex.nativeapp.ui

class AdminWithdrawalsContentTypeLambda(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Maps a position to the content type of the item there; p1 must be in range.
   */
  override fun invoke(p1: Int): Any? {
    return contentType(items[p1])
  }
}
