package com.minedex.nativeapp.ui

// Lazy list items carry no content type.
object AdminPrivacyNoContentType : (Any) -> Any? {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any): Any? = null
}
