/*
 * Exception that carries a display message and an optional numeric code, defaulting to 0.
 */
package com.minedex.nativeapp.data

class ApiError(message: String, val code: Int = 0) : Exception(message)
