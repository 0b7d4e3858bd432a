package com.minedex.nativeapp.ui

class AdminWithdrawalsContentTypeLambda(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Maps a position to the content type of the item there; index must be in range.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
