package com.minedex.nativeapp.data

import com.minedex.nativeapp.BuildConfig

/** Where Api sends requests: BuildConfig.API_BASE, unless the system property "api.base" points elsewhere. */
object Config {
    val BASE_URL: String get() = System.getProperty("api.base") ?: BuildConfig.API_BASE
}
