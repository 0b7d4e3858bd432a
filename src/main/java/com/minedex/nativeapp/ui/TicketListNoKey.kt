package com.minedex.nativeapp.ui

// Default per-item value for the ticket list: always none.
object TicketListNoKey : Function1<Any, Void?> {
    /**
     * The argument is ignored, so every item gets null.
     */
    override fun invoke(p: Any): Void? = null
}
