package com.minedex.nativeapp.ui


// Default lazy-list key/content type: items get none.
data object AdminCustomersItemsNullKey : Function1<Any?, Void?> {
    /**
     * Always null, so every item falls back to the list's default key and type.
     */
    override fun invoke(p1: Any?): Void? = null
}
