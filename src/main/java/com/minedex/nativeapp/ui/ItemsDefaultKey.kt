/*
 * Key lambda that returns null for every item it receives.
 */
package com.minedex.nativeapp.ui

val ItemsDefaultKey: (Any?) -> Nothing? = { null }
