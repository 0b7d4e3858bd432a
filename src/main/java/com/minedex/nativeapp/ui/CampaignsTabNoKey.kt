/*
 * A key function that ignores its argument and always returns null.
 */
package com.minedex.nativeapp.ui

internal val CampaignsTabNoKey = { _: Any? -> null }
