// Stand-in for the portal's backend HTTP API (not the real server): the figures it computes from the stats it holds.
package com.minedex.stub

import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

/** [from, to] as yyyy-MM-dd, both inclusive: from/to, else the last `days` days (default 7) ending today. */
internal fun range(c: Call): Pair<String, String> {
    val today = LocalDate.now()
    val days = c.q("days")?.toLongOrNull() ?: 7
    return (c.q("from") ?: today.minusDays(days - 1).toString()) to (c.q("to") ?: today.toString())
}

internal fun List<JSONObject>.within(r: Pair<String, String>) = filter { it.optString("day") >= r.first && it.optString("day") <= r.second }
internal fun List<JSONObject>.total(k: String) = sumOf { it.optLong(k) }
/** a / b as a percentage with two decimals; 0 when b is 0. */
internal fun pct(a: Long, b: Long): Double = if (b <= 0) 0.0 else Math.round(a * 10000.0 / b) / 100.0
private fun yuan(cents: Long) = String.format(java.util.Locale.ROOT, "%d.%02d", cents / 100, cents % 100)
private fun cell(s: String) = if (s.any { it in ",\"\n" }) "\"" + s.replace("\"", "\"\"") + "\"" else s

internal fun kpi(st: List<JSONObject>): JSONObject = JSONObject().put("impressions", st.total("impressions")).put("clicks", st.total("clicks"))
    .put("conversions", st.total("conversions")).put("spendCents", st.total("costCents")).put("revenueCents", st.total("revenueCents"))
    .put("invalid", st.total("invalid")).put("ctr", pct(st.total("clicks"), st.total("impressions")))

/** Stats rows the caller sees: all for staff, its own traffic for media, its (or its clients') campaigns otherwise. */
internal fun StubServer.statsOf(u: JSONObject): List<JSONObject> {
    if (staff(u)) return rows("stats")
    if (u.optString("role") == "MEDIA") return rows("stats").filter { it.optLong("mediaId") == pid(u) }
    val camps = rows("campaigns").filter { visible("campaigns", u, it) }.map { it.optLong("id") }.toSet()
    return rows("stats").filter { it.optLong("campaignId") in camps }
}

private fun asParty(type: String, id: Long) = JSONObject().put("role", type).put("partyId", id)

/** Rows of [table] the caller owns, or that its stats name under [key] (a media's view of campaigns and creatives). */
private fun StubServer.seen(table: String, key: String, u: JSONObject, st: List<JSONObject>): List<JSONObject> {
    val ids = st.map { it.optLong(key) }.toSet()
    return rows(table).filter { visible(table, u, it) || it.optLong("id") in ids }
}

internal fun StubServer.spendOf(id: Long, key: String) = rows("stats").filter { it.optLong(key) == id }.total("costCents")

private fun StubServer.commission(agentId: Long): Long {
    val bps = party(agentId)?.optLong("commissionBps") ?: 0
    return statsOf(asParty("AGENT", agentId)).total("costCents") * bps / 10000
}

internal fun StubServer.balanceOf(u: JSONObject): Long =
    if (staff(u)) rows("parties").filter { it.optString("type") == "ADVERTISER" }.sumOf { balanceOfParty("ADVERTISER", it.optLong("id")) }
    else balanceOfParty(u.optString("role"), pid(u))

internal fun StubServer.balanceOfParty(type: String, id: Long): Long {
    fun out(table: String, key: String) = rows(table).filter { it.optLong(key) == id && it.optString("status") != "REJECTED" }.total("amountCents")
    return when (type) {
        "ADVERTISER" -> rows("recharges").filter { it.optLong("partyId") == id && it.optString("status") == "APPROVED" }.total("amountCents") -
            statsOf(asParty(type, id)).total("costCents") - out("refunds", "advertiserId")
        "MEDIA" -> statsOf(asParty(type, id)).total("revenueCents") - out("withdrawals", "partyId")
        else -> commission(id) - out("withdrawals", "partyId")
    }
}

/** Per-media rows of [st]: id, name and the sums. */
private fun StubServer.byMedia(st: List<JSONObject>, row: (JSONObject, List<JSONObject>) -> JSONObject): JSONArray {
    val a = JSONArray()
    st.groupBy { it.optLong("mediaId") }.toSortedMap().forEach { (id, rs) ->
        a.put(row(JSONObject().put("mediaId", id).put("mediaName", party(id)?.optString("name") ?: "媒体 #$id"), rs))
    }
    return a
}

/** The computed answers: KPIs, insights, CSV, risk, diagnostics, agent clients, customer 360. */
internal fun StubServer.figures(c: Call): Any? {
    val u = c.user
    val r = range(c)
    val all = statsOf(u)
    val st = all.within(r)
    return when {
        c.on("GET", "api/reports/overview") -> JSONObject().put("kpi", kpi(st).put("from", r.first).put("to", r.second))
        c.on("GET", "api/insights/creatives") -> list(c, seen("creatives", "creativeId", u, st)) { cr ->
            val k = kpi(st.filter { it.optLong("creativeId") == cr.optLong("id") })
            k.keys().forEach { key -> cr.put(key, k.opt(key)) }
        }
        c.on("GET", "api/insights/attribution") -> JSONObject().put("model", c.q("model") ?: "last_click").put("from", r.first).put("to", r.second)
            .put("byMedia", byMedia(st) { m, rs ->
                m.put("imp", rs.total("impressions")).put("clk", rs.total("clicks")).put("conversions", rs.total("conversions"))
                    .put("centsByDay", rs.total("costCents")).put("ctr", pct(rs.total("clicks"), rs.total("impressions")))
            })
        c.on("GET", "api/insights/media-quality") -> JSONObject().put("from", r.first).put("to", r.second).put("total", st.total("impressions"))
            .put("invalid", st.total("invalid")).put("ratio", pct(st.total("invalid"), st.total("impressions")))
        c.on("GET", "api/insights/visibility") -> JSONObject().put("from", r.first).put("to", r.second).put("total", st.total("impressions"))
            .put("valid", st.total("impressions") - st.total("invalid")).put("validRatio", pct(st.total("impressions") - st.total("invalid"), st.total("impressions")))
        c.on("GET", "api/insights/media-revenue") -> {
            val days = JSONArray()
            st.groupBy { it.optString("day") }.toSortedMap().forEach { (d, rs) -> days.put(JSONObject().put("day", d).put("cents", rs.total("revenueCents"))) }
            val paid = rows("withdrawals").filter { visible("withdrawals", u, it) && it.optString("status") == "APPROVED" }.total("amountCents")
            JSONObject().put("from", r.first).put("to", r.second).put("byDay", days)
                .put("totals", JSONObject().put("centsByDay", st.total("revenueCents")).put("impressions", st.total("impressions")).put("clicks", st.total("clicks")))
                .put("settlement", JSONObject().put("pendingCents", all.total("revenueCents") - paid).put("paidCents", paid))
        }
        c.on("GET", "api/insights/estimate") -> {
            val bid = c.q("bidCents")?.toLongOrNull()?.takeIf { it > 0 } ?: throw Http(400, "出价必须大于 0")
            val budget = c.q("budgetCents")?.toLongOrNull() ?: 0
            val m = rows("stats").within(r)
            val ctr = m.total("clicks").toDouble() / maxOf(1, m.total("impressions"))
            val cvr = m.total("conversions").toDouble() / maxOf(1, m.total("clicks"))
            val units = budget.toDouble() / bid
            val imp = when (c.q("bidType")) {
                "CPM" -> units * 1000
                "CPC" -> if (ctr > 0) units / ctr else 0.0
                else -> if (ctr > 0 && cvr > 0) units / cvr / ctr else 0.0
            }
            JSONObject().put("days", c.q("days")?.toIntOrNull() ?: 7).put("impressions", imp.toLong()).put("clicks", (imp * ctr).toLong())
                .put("conversions", (imp * ctr * cvr).toLong()).put("ctr", Math.round(ctr * 10000) / 100.0)
        }
        c.on("GET", "api/insights/export") -> {
            val sb = StringBuilder()
            when (c.q("type")) {
                "campaigns" -> {
                    sb.append("计划ID,计划名称,曝光,点击,转化,消耗(元)\n")
                    seen("campaigns", "campaignId", u, st).sortedBy { it.optLong("id") }.forEach { cp ->
                        val rs = st.filter { it.optLong("campaignId") == cp.optLong("id") }
                        sb.append("${cp.optLong("id")},${cell(cp.optString("name"))},${rs.total("impressions")},${rs.total("clicks")},${rs.total("conversions")},${yuan(rs.total("costCents"))}\n")
                    }
                }
                "media" -> {
                    sb.append("媒体ID,媒体名称,曝光,无效曝光,点击,收益(元)\n")
                    st.groupBy { it.optLong("mediaId") }.toSortedMap().forEach { (id, rs) ->
                        sb.append("$id,${cell(party(id)?.optString("name") ?: "")},${rs.total("impressions")},${rs.total("invalid")},${rs.total("clicks")},${yuan(rs.total("revenueCents"))}\n")
                    }
                }
                else -> throw Http(400, "未知导出类型")
            }
            Raw("text/csv; charset=utf-8", sb.toString().toByteArray())
        }
        c.on("GET", "api/insights/slot-diagnostics") -> {
            val slot = find("slots", c.q("slotId")?.toLongOrNull() ?: 0, u, "广告位不存在")
            val rs = rows("stats").filter { it.optLong("slotId") == slot.optLong("id") }.within(r)
            val req = rs.total("requests"); val imp = rs.total("impressions"); val inv = rs.total("invalid"); val rev = rs.total("revenueCents")
            val ecpm = if (imp > 0) rev * 1000 / imp else 0
            val limit = configs.optJSONObject("risk.ivt.threshold")?.optString("value")?.toDoubleOrNull() ?: 10.0
            val issues = JSONArray()
            if (req == 0L) issues.put("所选时段没有广告请求，请检查 SDK 初始化与广告位 ID")
            else if (pct(imp, req) < 50) issues.put("填充率低于 50%")
            if (pct(inv, imp) > limit) issues.put("无效流量占比高于 $limit%")
            if (imp > 0 && ecpm < slot.optLong("floor_price_cents")) issues.put("eCPM 低于底价，可适当降低底价")
            JSONObject().put("slotId", slot.optLong("id")).put("slotName", slot.optString("name")).put("from", r.first).put("to", r.second)
                .put("requests", req).put("impressions", imp).put("fillRate", pct(imp, req)).put("clicks", rs.total("clicks"))
                .put("ctr", pct(rs.total("clicks"), imp)).put("invalid", inv).put("invalidRatio", pct(inv, imp)).put("revenueCents", rev)
                .put("ecpmCents", ecpm).put("lastActiveDay", rs.filter { it.optLong("impressions") > 0 }.maxOfOrNull { it.optString("day") } ?: "")
                .put("status", if (issues.length() == 0) "OK" else "WARN").put("issues", issues)
        }
        c.on("GET", "api/insights/customer-360") -> {
            needStaff(u)
            val type = c.q("partyType") ?: ""
            val id = c.q("partyId")?.toLongOrNull() ?: 0
            val p = party(id)?.takeIf { it.optString("type") == type } ?: throw Http(404, "客户不存在")
            val ps = statsOf(asParty(type, id))
            fun count(table: String, key: String) = rows(table).count { it.optLong(key) == id }
            JSONObject().put("party", JSONObject(p.toString())).put("balanceCents", balanceOfParty(type, id))
                .put("last7", kpi(ps.within(LocalDate.now().minusDays(6).toString() to LocalDate.now().toString()))).put("total", kpi(ps))
                .put("users", count("accounts", "partyId")).put("campaigns", count("campaigns", "advertiser_id")).put("creatives", count("creatives", "advertiser_id"))
                .put("apps", count("apps", "media_id")).put("slots", count("slots", "media_id"))
                .put("openTickets", rows("tickets").count { it.optLong("partyId") == id && it.optString("status") != "CLOSED" })
                .put("rechargeCents", rows("recharges").filter { it.optLong("partyId") == id && it.optString("status") == "APPROVED" }.total("amountCents"))
        }
        c.on("GET", "api/portal/my-clients") -> {
            if (!staff(u) && u.optString("role") != "AGENT") throw Http(403, "仅代理商可查看客户")
            val clients = JSONArray()
            rows("parties").filter { it.optString("type") == "ADVERTISER" && (staff(u) || it.optLong("agentId") == pid(u)) }.forEach { p ->
                val id = p.optLong("id")
                clients.put(JSONObject().put("id", id).put("name", p.optString("name")).put("code", p.optString("code")).put("status", p.optString("status"))
                    .put("balanceFen", balanceOfParty("ADVERTISER", id)).put("spendFen", statsOf(asParty("ADVERTISER", id)).within(r).total("costCents"))
                    .put("tagCount", rows("campaigns").count { it.optLong("advertiser_id") == id }))
            }
            val agents = if (staff(u)) rows("parties").filter { it.optString("type") == "AGENT" }.map { it.optLong("id") } else listOf(pid(u))
            JSONObject().put("from", r.first).put("to", r.second).put("clients", clients).put("totalCommissionCents", agents.sumOf { commission(it) })
        }
        c.on("GET", "api/risk/ivt") -> {
            needStaff(u)
            val day = c.q("day") ?: LocalDate.now().toString()
            val rs = rows("stats").filter { it.optString("day") == day }
            JSONObject().put("day", day).put("impressions", rs.total("impressions")).put("invalid", rs.total("invalid"))
                .put("ratio", pct(rs.total("invalid"), rs.total("impressions")))
                .put("byMedia", byMedia(rs) { m, ms ->
                    m.put("impressions", ms.total("impressions")).put("invalid", ms.total("invalid")).put("invalidRatio", pct(ms.total("invalid"), ms.total("impressions")))
                })
        }
        c.on("GET", "api/finance/recon-runs") -> {
            needStaff(u)
            val n = c.q("size")?.toLongOrNull() ?: 5
            list(c, (1..n).map { d ->
                val day = LocalDate.now().minusDays(d)
                val rs = rows("stats").filter { it.optString("day") == day.toString() }
                JSONObject().put("id", day.toEpochDay()).put("day", day.toString()).put("createdAt", stamp(day.plusDays(1), 2))
                    .put("spendCents", rs.total("costCents")).put("revenueCents", rs.total("revenueCents"))
                    .put("marginCents", rs.total("costCents") - rs.total("revenueCents")).put("status", "DONE")
            })
        }
        else -> null
    }
}

/** Duration of an MP4 in ms from moov/mvhd (timescale and duration), or null when the boxes are missing. */
internal fun mp4DurationMs(b: ByteArray): Long? {
    val buf = java.nio.ByteBuffer.wrap(b)
    fun find(start: Int, end: Int, type: String): IntRange? {
        var p = start
        while (p + 8 <= end) {
            var size = buf.getInt(p).toLong() and 0xffffffffL
            var head = 8
            if (size == 1L) { size = buf.getLong(p + 8); head = 16 } else if (size == 0L) size = (end - p).toLong()
            if (size < head || p + size > end) return null
            if (String(b, p + 4, 4, Charsets.ISO_8859_1) == type) return (p + head) until (p + size).toInt()
            p += size.toInt()
        }
        return null
    }
    val moov = find(0, b.size, "moov") ?: return null
    val mvhd = find(moov.first, moov.last + 1, "mvhd") ?: return null
    val s = mvhd.first
    val v1 = b[s].toInt() == 1
    if (s + (if (v1) 32 else 20) > mvhd.last + 1) return null
    val scale = buf.getInt(s + if (v1) 20 else 12).toLong() and 0xffffffffL
    val dur = if (v1) buf.getLong(s + 24) else buf.getInt(s + 16).toLong() and 0xffffffffL
    return if (scale > 0) dur * 1000 / scale else null
}
