package com.minedex.nativeapp.ui

// Default per-item value for the ticket message list: always none.
object TicketMessageNoKey : Function1<Any, Void?> {
    /**
     * The argument is ignored, so every message gets null.
     */
    override fun invoke(p: Any): Void? = null
}
