/*
 * Zero-argument action that does nothing when invoked and returns Unit.
 */
package com.minedex.nativeapp.ui

private object SupportScreenNoopAction : () -> Unit {
    override fun invoke() = Unit
}
