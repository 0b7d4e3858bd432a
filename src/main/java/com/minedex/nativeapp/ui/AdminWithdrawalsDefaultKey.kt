package com.minedex.nativeapp.ui

// Default per-item lookup: yields null for every item.
object AdminWithdrawalsDefaultKey : (Any?) -> Nothing? {
   /**
    * The argument is ignored, so every item gets the same result.
    */
   override fun invoke(p1: Any?): Nothing? {
      return null
   }
}
