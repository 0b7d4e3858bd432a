/*
 * A key function that returns null for every item it is given.
 */
package com.minedex.nativeapp.ui

private object ProductReportNoKey : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
