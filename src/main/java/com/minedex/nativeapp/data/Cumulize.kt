package com.minedex.nativeapp.data

import java.util.Locale
import org.json.JSONObject

/** CumulizeTab's sums over the /api/ads/ levels: spend is each row's stat_cost (分), summed as 元. */
object Cumulize {
    fun levels(): List<String> = listOf("campaigns", "adgroups", "ads")

    /** Children whose parent (adgroup_id, else campaign_id) is among the parents' ids; with no parent ids, all (fail-soft). */
    fun validChildRows(parents: List<JSONObject>, children: List<JSONObject>): List<JSONObject> {
        val ids = parents.map { it.optLong("id") }.toSet()
        if (ids.isEmpty()) return children
        return children.filter { it.optLong(if (it.has("adgroup_id")) "adgroup_id" else "campaign_id") in ids }
    }

    /** Rows whose opt_status is not DELETED (for the counts only). */
    fun filterNotDeleted(rows: List<JSONObject>): List<JSONObject> = rows.filter { it.optString("opt_status") != "DELETED" }

    /** One level's spend in 元: the rows' stat_cost, in 分, summed; every level carries it under the same name. */
    fun levelAccSum(rows: List<JSONObject>, @Suppress("UNUSED_PARAMETER") level: String): Double = rows.sumOf { it.optLong("stat_cost") } / 100.0

    fun fmtMoney(yuan: Double): String = String.format(Locale.US, "%,.2f", yuan)
}
