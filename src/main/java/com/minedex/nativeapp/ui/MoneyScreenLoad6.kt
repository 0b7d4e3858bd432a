/*
 * Declares a suspend load that only forwards to reload; because it is private, it does not clash
 * with the same-named load functions in other files of this package.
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
  // Nothing is read or written here; all eight values go straight to reload.
  reload(isAdv, loading, balance, recharges, refunds, invoices, withdrawals, err)
}
