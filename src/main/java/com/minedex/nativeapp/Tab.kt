package com.minedex.nativeapp

/**
 * Private to this file; two tabs are equal when label and icon both match.
 */
private data class Tab(val label: String, val icon: String)
