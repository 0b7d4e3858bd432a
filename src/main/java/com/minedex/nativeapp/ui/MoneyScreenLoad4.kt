/*
 * Wraps reload in a file-private suspend function, load, which passes the flag and all seven state
 * holders straight through.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import org.json.JSONObject

private suspend fun load(
  isAdv: Boolean,
  loading: MutableState<Boolean>,
  balance: MutableState<Long>,
  recharges: MutableState<List<JSONObject>>,
  refunds: MutableState<List<JSONObject>>,
  invoices: MutableState<List<JSONObject>>,
  withdrawals: MutableState<List<JSONObject>>,
  err: MutableState<String?>,
) {
  // Each argument goes through unchanged, in the same order it was received.
  reload(isAdv, loading, balance, recharges, refunds, invoices, withdrawals, err)
}
