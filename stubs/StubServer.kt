// Stand-in for the portal's backend HTTP API (not the real server): JDK HttpServer + org.json, in memory, loaded from a seed JSON.
package com.minedex.stub

/*
 * Seed format (every key optional; a row's time is "daysAgo": n (0 = today) or "day": "yyyy-MM-dd", else now):
 *   parties       [{id, type: ADVERTISER|MEDIA|AGENT, name, code, status, agentId (advertiser's agent), commissionBps (agent)}]
 *   accounts      [{id, username, password, name, role, partyId, status}]   role ADVERTISER|MEDIA|AGENT, any other = staff
 *   campaigns     [{id, name, advertiser_id, bid_type, bid_price_cents, daily_budget_cents, total_budget_cents, status, ocpx_enabled, ocpx_target_cents}]
 *   creatives     [{id, campaign_id, advertiser_id, name, type, file_url, width, height, duration_ms, status}]
 *   adgroups / ads [{id, campaign_id | adgroup_id, advertiser_id, name, opt_status, stat_cost}]   (the levels the cumulative-spend tab sums)
 *   apps / slots  [{id, media_id, name, platform}] / [{id, app_id, media_id, name, ad_type, width, height, floor_price_cents}]
 *   stats         [{daysAgo, campaignId, creativeId, mediaId, slotId, requests, impressions, clicks, conversions, costCents, revenueCents, invalid}]
 *   recharges     [{partyId, amountCents, status}]              (APPROVED ones count in the balance)
 *   refunds / withdrawals / invoices / tickets / messages / privacy / apikeys / notifications: rows as the server stores them
 *   notifications [{partyId, title, body, read}]
 *   configs       {key: {value, desc}}                          (system settings: ADMIN only, other staff get 403)
 *   connectors    [{key, name, role, enabled, url}]             (test checks url is set and well-formed)
 *   blacklist     [{id, ip, reason}]
 * Balance: advertiser = approved recharges - spend - refunds not rejected; media = revenue - withdrawals not rejected;
 * agent = commissionBps of its clients' spend - withdrawals not rejected.
 */

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

internal class Http(val code: Int, msg: String) : Exception(msg)
internal class Raw(val type: String, val bytes: ByteArray)

internal val PORTAL = setOf("ADVERTISER", "MEDIA", "AGENT")
private val TABLES = listOf("parties", "accounts", "campaigns", "creatives", "adgroups", "ads", "apps", "slots", "stats", "recharges", "refunds",
    "withdrawals", "invoices", "notifications", "tickets", "messages", "privacy", "apikeys", "connectors", "blacklist", "audit")
private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

internal fun now(): String = OffsetDateTime.now().format(TIME)
internal fun stamp(day: LocalDate, hour: Int): String = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).format(TIME)

/** One request: method, path segments, query, JSON body, caller; [on] matches a pattern whose "*" segments land in [args]. */
internal class Call(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val seg = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
    val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val raw: ByteArray = ex.requestBody.readBytes()
    val body: JSONObject by lazy {
        val t = String(raw, Charsets.UTF_8)
        if (t.isBlank()) JSONObject() else runCatching { JSONObject(t) }.getOrElse { throw Http(400, "请求体不是 JSON") }
    }
    lateinit var user: JSONObject
    val args = mutableListOf<String>()

    fun on(m: String, pattern: String): Boolean {
        val p = pattern.split('/')
        if (m != method || p.size != seg.size) return false
        if (p.indices.any { p[it] != "*" && p[it] != seg[it] }) return false
        args.clear(); p.indices.filter { p[it] == "*" }.forEach { args += seg[it] }
        return true
    }
    fun q(k: String): String? = query[k]?.takeIf { it.isNotEmpty() }
    fun id(i: Int = 0): Long = args[i].toLongOrNull() ?: throw Http(404, "记录不存在")
}

class StubServer(seed: JSONObject) {
    internal val t = HashMap<String, MutableList<JSONObject>>()
    internal val configs: JSONObject = seed.optJSONObject("configs") ?: JSONObject()
    private val tokens = HashMap<String, Long>()
    private val files = HashMap<String, Raw>()
    /** Every request as "METHOD /path?query", in order (tests read which paths a screen asked for). */
    internal val hits: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private var nextId = 1000L
    private var server: HttpServer? = null

    init {
        for (name in TABLES) {
            val arr = seed.optJSONArray(name) ?: JSONArray()
            val rs = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { JSONObject(it.toString()) }.toMutableList()
            rs.forEach { nextId = maxOf(nextId, it.optLong("id") + 1) }
            t[name] = rs
        }
        for ((name, rows) in t) for (r in rows) {
            if (!r.has("id")) r.put("id", nextId++)
            val day = if (r.has("daysAgo")) LocalDate.now().minusDays(r.optLong("daysAgo")) else r.optString("day").takeIf { it.isNotEmpty() }?.let(LocalDate::parse)
            r.remove("daysAgo")
            if (day != null && name == "stats") r.put("day", day.toString())
            if (!r.has("createdAt")) r.put("createdAt", day?.let { stamp(it, 10) } ?: now())
            if (!r.has("updatedAt")) r.put("updatedAt", r.optString("createdAt"))
        }
        (rows("accounts") + rows("parties")).filter { !it.has("status") }.forEach { it.put("status", "ACTIVE") }
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start(); server = s
        return s.address.port
    }

    fun stop() { server?.stop(0); server = null }

    companion object {
        fun fromFile(path: String): StubServer = StubServer(JSONObject(File(path).readText()))
    }

    // ===== plumbing =====
    private fun handle(ex: HttpExchange) {
        val (code, out) = try {
            200 to dispatch(Call(ex))
        } catch (e: Http) {
            e.code to JSONObject().put("message", e.message)
        } catch (e: Exception) {
            500 to JSONObject().put("message", "服务器内部错误：$e")
        }
        val raw = if (out is Raw) out else Raw("application/json; charset=utf-8", out.toString().toByteArray())
        ex.responseHeaders.set("Content-Type", raw.type)
        ex.sendResponseHeaders(code, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun dispatch(c: Call): Any {
        hits += "${c.method} ${c.ex.requestURI}"
        if (c.on("POST", "api/auth/login")) return login(c)
        if (c.on("GET", "uploads/*")) return files[c.args[0]] ?: throw Http(404, "文件不存在")
        val token = c.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        c.user = tokens[token]?.let { byId("accounts", it) }?.takeIf { it.optString("status") == "ACTIVE" }
            ?: throw Http(401, "未登录或登录已过期")
        return route(c) ?: figures(c) ?: throw Http(404, "接口不存在：${c.method} /${c.seg.joinToString("/")}")
    }

    private fun login(c: Call): JSONObject {
        val a = rows("accounts").firstOrNull { it.optString("username") == c.body.optString("username") && it.optString("password") == c.body.optString("password") }
            ?: throw Http(400, "用户名或密码错误")
        if (a.optString("status") != "ACTIVE") throw Http(403, "账号已停用")
        val token = UUID.randomUUID().toString()
        tokens[token] = a.optLong("id")
        return JSONObject().put("token", token).put("user", publicUser(a))
    }

    // ===== state helpers =====
    internal fun rows(name: String): MutableList<JSONObject> = t.getValue(name)
    internal fun byId(name: String, id: Long): JSONObject? = rows(name).firstOrNull { it.optLong("id") == id }
    internal fun party(id: Long): JSONObject? = byId("parties", id)
    internal fun staff(u: JSONObject) = u.optString("role") !in PORTAL
    internal fun pid(u: JSONObject) = u.optLong("partyId")
    internal fun needStaff(u: JSONObject) { if (!staff(u)) throw Http(403, "无权访问") }
    private fun needAdmin(u: JSONObject) { if (u.optString("role") != "ADMIN") throw Http(403, "无权访问") }

    /** Advertisers whose campaigns a portal caller sees: itself, or an agent's clients (staff see all through [visible]). */
    internal fun advertisersOf(u: JSONObject): Set<Long> = when (u.optString("role")) {
        "ADVERTISER" -> setOf(pid(u))
        "AGENT" -> rows("parties").filter { it.optString("type") == "ADVERTISER" && it.optLong("agentId") == pid(u) }.map { it.optLong("id") }.toSet()
        else -> emptySet()
    }

    internal fun visible(table: String, u: JSONObject, r: JSONObject): Boolean = staff(u) || when (table) {
        "campaigns", "creatives", "adgroups", "ads" -> r.optLong("advertiser_id") in advertisersOf(u)
        "refunds" -> r.optLong("advertiserId") == pid(u)
        "apps", "slots" -> r.optLong("media_id") == pid(u)
        "parties" -> r.optLong("id") == pid(u) || r.optLong("agentId") == pid(u)
        else -> r.optLong("partyId") == pid(u)
    }

    /** The row of [table] with [id] if the caller may see it, else 404. */
    internal fun find(table: String, id: Long, u: JSONObject, msg: String = "记录不存在"): JSONObject =
        byId(table, id)?.takeIf { visible(table, u, it) } ?: throw Http(404, msg)
    internal fun own(table: String, c: Call): JSONObject = find(table, c.id(), c.user)

    private fun insert(table: String, r: JSONObject, code: String? = null): JSONObject {
        val id = nextId++
        r.put("id", id).put("createdAt", now()).put("updatedAt", now())
        if (code != null) r.put("code", code + id)
        rows(table).add(r)
        return r
    }

    private fun touch(r: JSONObject, vararg kv: Pair<String, Any?>): JSONObject {
        kv.forEach { (k, v) -> r.put(k, v ?: JSONObject.NULL) }
        return r.put("updatedAt", now())
    }

    private fun audit(u: JSONObject, action: String, type: String, id: Long) {
        insert("audit", JSONObject().put("action", action).put("username", u.optString("username")).put("userId", u.optLong("id"))
            .put("target_type", type).put("target_id", id))
    }

    /** `{"list":[...]}` newest first, `status` and `size` (or page_size) honoured, each row passed through [deco]. */
    internal fun list(c: Call, rs: List<JSONObject>, deco: (JSONObject) -> Unit = {}): JSONObject {
        val size = (c.q("size") ?: c.q("page_size") ?: c.q("limit"))?.toIntOrNull() ?: 50
        val out = JSONArray()
        rs.filter { r -> c.q("status")?.let { r.optString("status") == it } ?: true }
            .sortedWith(compareByDescending<JSONObject> { it.optString("createdAt") }.thenByDescending { it.optLong("id") })
            .take(size).forEach { out.put(copy(it).also(deco)) }
        return JSONObject().put("list", out)
    }

    /** A copy of a stored row for an answer, with its party's name where it names a party. */
    private fun copy(r: JSONObject): JSONObject = JSONObject(r.toString()).apply {
        if (has("partyId") && !has("partyName")) put("partyName", party(optLong("partyId"))?.optString("name") ?: "")
    }

    private fun scoped(table: String, c: Call) = rows(table).filter { visible(table, c.user, it) }

    private fun publicUser(a: JSONObject): JSONObject = copy(a).apply { remove("password") }

    private fun amount(c: Call): Long = c.body.optLong("amountCents").takeIf { it > 0 } ?: throw Http(400, "金额必须大于 0")

    // ===== routes that store what the app posts =====
    private fun route(c: Call): Any? {
        val u = c.user
        val ok = JSONObject().put("ok", true)
        return when {
            // ---- campaigns / creatives ----
            c.on("GET", "api/ads/campaigns") -> list(c, scoped("campaigns", c)) { it.put("stat_cost", spendOf(it.optLong("id"), "campaignId")) }
            c.on("POST", "api/ads/campaigns") -> {
                val adv = if (staff(u)) c.body.optLong("advertiser_id") else pid(u)
                if (u.optString("role") == "MEDIA" || c.body.optString("name").length < 2) throw Http(400, "无法创建计划")
                val r = JSONObject().put("advertiser_id", adv).put("status", "PENDING").put("ocpx_enabled", 0).put("ocpx_target_cents", 0)
                for (k in listOf("name", "bid_type", "bid_price_cents", "daily_budget_cents", "total_budget_cents", "objective")) r.put(k, c.body.opt(k))
                insert("campaigns", r, "CP")
            }
            c.on("POST", "api/ads/campaigns/*/status") -> {
                val s = c.body.optString("status")
                if (s !in setOf("ACTIVE", "PAUSED")) throw Http(400, "不支持的状态：$s")
                touch(own("campaigns", c), "status" to s)
            }
            c.on("PUT", "api/ads/campaigns/*/ocpx") -> touch(own("campaigns", c),
                "ocpx_enabled" to if (c.body.optBoolean("enabled")) 1 else 0, "ocpx_target_cents" to c.body.optLong("targetCents"))
            c.on("PUT", "api/ads/campaigns/*") -> touch(own("campaigns", c), "bid_price_cents" to c.body.optLong("bid_price_cents"),
                "daily_budget_cents" to c.body.optLong("daily_budget_cents"), "total_budget_cents" to c.body.optLong("total_budget_cents"))
            c.on("GET", "api/ads/creatives") -> list(c, scoped("creatives", c)) { it.put("stat_cost", spendOf(it.optLong("id"), "creativeId")) }
            c.on("POST", "api/ads/creatives") -> {
                val cp = find("campaigns", c.body.optLong("campaign_id"), u, "所属计划不存在")
                val r = JSONObject().put("advertiser_id", cp.optLong("advertiser_id")).put("status", "PENDING").put("transcoded", false)
                for (k in listOf("campaign_id", "name", "type", "file_url", "width", "height", "duration_ms", "landing_url")) if (c.body.has(k)) r.put(k, c.body.opt(k))
                insert("creatives", r, "CR")
            }
            c.on("POST", "api/ads/creatives/*/review") -> {
                needStaff(u)
                val approve = c.body.optBoolean("approve")
                val r = touch(own("creatives", c), "status" to if (approve) "APPROVED" else "REJECTED", "reason" to c.body.optString("reason"), "reviewedAt" to now())
                audit(u, if (approve) "素材审核通过" else "素材审核驳回", "CREATIVE", r.optLong("id")); r
            }
            c.on("GET", "api/ads/adgroups") -> list(c, scoped("adgroups", c))
            c.on("GET", "api/ads/ads") -> list(c, scoped("ads", c))
            c.on("GET", "api/ads/advertisers") -> list(c, scoped("parties", c).filter { it.optString("type") == "ADVERTISER" })
            c.on("GET", "api/media") -> list(c, scoped("parties", c).filter { it.optString("type") == "MEDIA" })

            // ---- uploads ----
            c.on("POST", "api/uploads") -> upload(c)
            c.on("POST", "api/uploads/transcode") -> {
                val cr = find("creatives", c.body.optLong("creativeId"), u, "素材不存在")
                val url = cr.optString("file_url")
                if (!url.contains("transcoded")) {
                    val name = url.substringAfterLast('/')
                    val tname = name.substringBeforeLast('.') + "-transcoded.mp4"
                    files[name]?.let { files[tname] = Raw("video/mp4", it.bytes) }
                    touch(cr, "file_url" to url.substringBeforeLast('/', "").let { if (it.isEmpty()) tname else "$it/$tname" }, "transcoded" to true)
                }
                JSONObject().put("ok", true).put("creativeId", cr.optLong("id")).put("file_url", cr.optString("file_url"))
            }

            // ---- money ----
            c.on("GET", "api/finance/balance") -> JSONObject().put("balanceCents", balanceOf(u))
            c.on("GET", "api/finance/recharges") -> list(c, scoped("recharges", c))
            c.on("GET", "api/finance/refunds") -> list(c, scoped("refunds", c))
            c.on("POST", "api/finance/refunds") -> {
                if (u.optString("role") != "ADVERTISER") throw Http(403, "仅广告主可申请退款")
                val a = amount(c)
                if (a > balanceOf(u)) throw Http(400, "退款金额超过可用余额")
                insert("refunds", JSONObject().put("advertiserId", pid(u)).put("amountCents", a).put("reason", c.body.optString("reason")).put("status", "PENDING"), "RF")
            }
            c.on("GET", "api/finance/withdrawals") -> list(c, scoped("withdrawals", c))
            c.on("POST", "api/finance/withdrawals") -> {
                if (u.optString("role") !in setOf("MEDIA", "AGENT")) throw Http(403, "仅媒体和代理商可申请提现")
                val a = amount(c)
                if (a > balanceOf(u)) throw Http(400, "提现金额超过可提现余额")
                insert("withdrawals", JSONObject().put("partyType", c.body.optString("partyType")).put("partyId", pid(u)).put("amountCents", a)
                    .put("bankAccount", c.body.optString("bankAccount")).put("status", "PENDING"), "WD")
            }
            c.on("POST", "api/finance/withdrawals/*/*") -> {
                needStaff(u)
                val w = own("withdrawals", c)
                // Approval keeps it in the PENDING queue (approvedAt) until paid; paid is APPROVED, which the user side shows as 已打款.
                val to = when (c.args[1]) {
                    "approve" -> "PENDING"
                    "pay" -> if (w.has("approvedAt")) "APPROVED" else throw Http(400, "请先审核通过")
                    "reject" -> "REJECTED"
                    else -> throw Http(404, "未知操作")
                }
                if (w.optString("status") != "PENDING") throw Http(400, "当前状态不能执行该操作")
                touch(w, "status" to to, "note" to c.body.optString("note"), mapOf("approve" to "approvedAt", "pay" to "paidAt").getOrDefault(c.args[1], "rejectedAt") to now())
                audit(u, mapOf("approve" to "提现审核通过", "pay" to "提现已打款", "reject" to "提现驳回").getValue(c.args[1]), "WITHDRAWAL", w.optLong("id")); w
            }
            c.on("GET", "api/finance/invoices") -> list(c, scoped("invoices", c))
            c.on("POST", "api/finance/invoices") -> {
                if (staff(u)) throw Http(403, "员工账号不能申请发票")
                insert("invoices", JSONObject().put("partyType", c.body.optString("partyType")).put("partyId", pid(u)).put("amountCents", amount(c))
                    .put("title", c.body.optString("title")).put("status", "REQUESTED"), "INV")
            }
            c.on("POST", "api/finance/invoices/*/issue") -> {
                needStaff(u)
                val v = own("invoices", c)
                if (v.optString("status") != "REQUESTED") throw Http(400, "发票已处理")
                touch(v, "status" to "APPROVED", "issuedNo" to c.body.optString("issuedNo"), "issuedAt" to now())
                audit(u, "开具发票", "INVOICE", v.optLong("id")); v
            }

            // ---- notifications ----
            c.on("GET", "api/notifications") -> {
                val mine = rows("notifications").filter { it.optLong("partyId") == pid(u) }
                list(c, mine).put("unread", mine.count { !it.optBoolean("read") })
            }
            c.on("POST", "api/notifications/read-all") -> {
                val n = rows("notifications").filter { it.optLong("partyId") == pid(u) && !it.optBoolean("read") }
                n.forEach { touch(it, "read" to true) }
                JSONObject().put("ok", true).put("updated", n.size)
            }

            // ---- tickets ----
            c.on("GET", "api/tickets") -> list(c, scoped("tickets", c))
            c.on("GET", "api/tickets/stats/open") -> JSONObject().put("open", scoped("tickets", c).count { it.optString("status") != "CLOSED" })
            c.on("GET", "api/tickets/*") -> {
                val tk = own("tickets", c)
                val msgs = JSONArray()
                rows("messages").filter { it.optLong("ticketId") == tk.optLong("id") }.sortedBy { it.optLong("id") }.forEach { msgs.put(it) }
                JSONObject().put("ticket", copy(tk)).put("messages", msgs)
            }
            c.on("POST", "api/tickets") -> {
                val b = c.body
                if (b.optString("subject").isBlank() || b.optString("body").isBlank()) throw Http(400, "标题和描述不能为空")
                val tk = insert("tickets", JSONObject().put("subject", b.optString("subject")).put("category", b.optString("category", "OTHER"))
                    .put("status", "OPEN").put("partyType", u.optString("role")).put("partyId", pid(u)).put("userId", u.optLong("id")), "TK")
                message(tk, u, b.optString("body")); tk
            }
            c.on("POST", "api/tickets/*/reply") -> {
                val tk = own("tickets", c)
                if (c.body.optString("body").isBlank()) throw Http(400, "回复内容不能为空")
                val m = message(tk, u, c.body.optString("body"))
                touch(tk, "status" to if (staff(u)) "REPLIED" else "OPEN")
                if (staff(u)) audit(u, "回复工单", "TICKET", tk.optLong("id"))
                m
            }
            c.on("POST", "api/tickets/*/status") -> touch(own("tickets", c), "status" to c.body.optString("status"))

            // ---- privacy ----
            c.on("GET", "api/privacy") -> list(c, scoped("privacy", c))
            c.on("POST", "api/privacy") -> insert("privacy", JSONObject().put("kind", c.body.optString("kind")).put("status", "PENDING")
                .put("partyType", u.optString("role")).put("partyId", pid(u)).put("userId", u.optLong("id")), "PR")
            c.on("POST", "api/privacy/*/handle") -> {
                needStaff(u)
                val p = touch(own("privacy", c), "status" to c.body.optString("status"), "result" to c.body.optString("result"),
                    "note" to c.body.optString("note"), "handledAt" to now())
                audit(u, "处理隐私请求", "PRIVACY", p.optLong("id")); p
            }

            // ---- team / api keys ----
            c.on("GET", "api/portal/team") -> list(c, rows("accounts").filter { it.optLong("partyId") == pid(u) }.map(::publicUser))
            c.on("POST", "api/portal/team") -> {
                val b = c.body
                if (b.optString("username").length < 3 || b.optString("password").length < 8) throw Http(400, "账号至少 3 位，口令至少 8 位")
                if (rows("accounts").any { it.optString("username") == b.optString("username") }) throw Http(400, "账号已存在")
                publicUser(insert("accounts", JSONObject().put("username", b.optString("username")).put("name", b.optString("name"))
                    .put("password", b.optString("password")).put("role", u.optString("role")).put("partyId", pid(u)).put("status", "ACTIVE")))
            }
            c.on("PUT", "api/portal/team/*") -> {
                val m = byId("accounts", c.id())?.takeIf { it.optLong("partyId") == pid(u) } ?: throw Http(404, "成员不存在")
                touch(m, "status" to c.body.optString("status"))
                audit(u, "成员状态改为${m.optString("status")}", "USER", m.optLong("id")); publicUser(m)
            }
            c.on("GET", "api/portal/api-keys") -> list(c, scoped("apikeys", c))
            c.on("POST", "api/portal/api-keys") -> {
                val raw = "sk_" + UUID.randomUUID().toString().replace("-", "")
                val k = insert("apikeys", JSONObject().put("name", c.body.optString("name")).put("prefix", raw.take(10))
                    .put("status", "ACTIVE").put("partyId", pid(u)).put("lastUsedAt", ""))
                JSONObject(k.toString()).put("rawKey", raw)
            }
            c.on("DELETE", "api/portal/api-keys/*") -> touch(own("apikeys", c), "status" to "REVOKED")

            // ---- media apps / slots ----
            c.on("GET", "api/media/apps/list") -> list(c, scoped("apps", c))
            c.on("POST", "api/media/apps") -> {
                val media = if (staff(u)) c.body.optLong("media_id") else pid(u)
                if (u.optString("role") in setOf("ADVERTISER", "AGENT") || media <= 0 || c.body.optString("name").isBlank()) throw Http(400, "无法创建应用")
                insert("apps", JSONObject().put("media_id", media).put("name", c.body.optString("name"))
                    .put("platform", c.body.optString("platform")).put("status", "ACTIVE"), "APP")
            }
            c.on("GET", "api/media/slots/list") -> list(c, scoped("slots", c))
            c.on("POST", "api/media/slots") -> {
                val app = find("apps", c.body.optLong("app_id"), u, "应用不存在")
                val r = JSONObject().put("media_id", app.optLong("media_id")).put("status", "ACTIVE")
                for (k in listOf("app_id", "name", "ad_type", "width", "height", "floor_price_cents")) r.put(k, c.body.opt(k))
                insert("slots", r, "SL")
            }
            c.on("GET", "api/media/slots/*/snippet") -> {
                val s = own("slots", c)
                val snippet = "<div id=\"ad-slot-${s.optLong("id")}\" style=\"width:${s.optInt("width")}px;height:${s.optInt("height")}px\"></div>\n" +
                    "<script>AdSdk.loadSlot({ slotId: ${s.optLong("id")}, type: \"${s.optString("ad_type")}\", container: \"ad-slot-${s.optLong("id")}\" });</script>"
                JSONObject().put("slotId", s.optLong("id")).put("adType", s.optString("ad_type")).put("snippet", snippet)
            }

            // ---- staff: users, risk, system ----
            c.on("GET", "api/users") -> { needStaff(u); list(c, rows("accounts").map(::publicUser)) }
            c.on("PUT", "api/users/*") -> {
                needStaff(u)
                val a = byId("accounts", c.id()) ?: throw Http(404, "用户不存在")
                touch(a, "status" to c.body.optString("status"))
                audit(u, "用户状态改为${a.optString("status")}", "USER", a.optLong("id")); publicUser(a)
            }
            c.on("GET", "api/risk/blacklist") -> { needStaff(u); list(c, rows("blacklist")) }
            c.on("DELETE", "api/risk/blacklist/*") -> {
                needStaff(u)
                val b = byId("blacklist", c.id()) ?: throw Http(404, "记录不存在")
                rows("blacklist").remove(b); audit(u, "移除黑名单 ${b.optString("ip")}", "BLACKLIST", b.optLong("id")); ok
            }
            c.on("GET", "api/system/configs") -> { needAdmin(u); JSONObject().put("ok", true).put("data", configs) }
            c.on("PUT", "api/system/configs/*") -> {
                needAdmin(u)
                val k = c.args[0]
                val e = configs.optJSONObject(k) ?: JSONObject().put("desc", "").also { configs.put(k, it) }
                e.put("value", c.body.optString("value"))
                audit(u, "修改参数 $k", "CONFIG", 0); ok
            }
            c.on("GET", "api/system/integrations") -> {
                needStaff(u)
                val a = JSONArray()
                rows("connectors").forEach { a.put(JSONObject().put("key", it.optString("key")).put("name", it.optString("name"))
                    .put("role", it.optString("role")).put("enabled", it.optBoolean("enabled"))) }
                JSONObject().put("connectors", a)
            }
            c.on("POST", "api/system/integrations/*/test") -> {
                needStaff(u)
                testConnector(rows("connectors").firstOrNull { it.optString("key") == c.args[0] } ?: throw Http(404, "连接器不存在"))
            }
            c.on("POST", "api/system/diagnose") -> {
                needStaff(u)
                val checks = JSONArray()
                rows("connectors").filter { it.optBoolean("enabled") }.forEach { checks.put(testConnector(it).put("name", it.optString("name"))) }
                val last = rows("stats").maxOfOrNull { it.optString("day") } ?: ""
                checks.put(JSONObject().put("name", "投放数据").put("ok", last == LocalDate.now().toString()).put("detail", "最新统计日 ${last.ifEmpty { "无" }}"))
                JSONObject().put("ok", (0 until checks.length()).all { checks.optJSONObject(it).optBoolean("ok") }).put("checks", checks)
            }
            c.on("GET", "api/system/audit") -> { needStaff(u); list(c, rows("audit")) }
            else -> null
        }
    }

    private fun message(tk: JSONObject, u: JSONObject, body: String) = insert("messages", JSONObject().put("ticketId", tk.optLong("id"))
        .put("author_type", if (staff(u)) "STAFF" else "USER").put("body", body))

    /** A connector passes when it is enabled and its url is an absolute http(s) address with a host. */
    private fun testConnector(k: JSONObject): JSONObject {
        val url = k.optString("url")
        val uri = runCatching { URI(url) }.getOrNull()
        val detail = when {
            !k.optBoolean("enabled") -> "连接器未启用"
            url.isBlank() -> "未配置地址"
            uri == null || uri.scheme !in setOf("http", "https") || uri.host.isNullOrEmpty() -> "地址格式错误：$url"
            else -> null
        }
        return JSONObject().put("ok", detail == null).put("detail", detail ?: "${uri!!.host} 配置有效")
    }

    /** Keeps the bytes; answers url, and width/height for an image or durationMs for an MP4. */
    private fun upload(c: Call): JSONObject {
        if (c.raw.isEmpty()) throw Http(400, "文件为空")
        val type = c.ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
        val mp4 = c.raw.size > 8 && String(c.raw, 4, 4, Charsets.ISO_8859_1) == "ftyp"
        val img = if (mp4) null else runCatching { ImageIO.read(ByteArrayInputStream(c.raw)) }.getOrNull()
        val ext = if (mp4) "mp4" else type.substringAfter('/').substringBefore(';').replace("jpeg", "jpg").ifBlank { "bin" }
        val name = "${nextId++}.$ext"
        files[name] = Raw(type, c.raw)
        val host = c.ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server?.address?.port}"
        val r = JSONObject().put("url", "http://$host/uploads/$name").put("size", c.raw.size).put("contentType", type)
        if (img != null) r.put("width", img.width).put("height", img.height)
        if (mp4) mp4DurationMs(c.raw)?.let { r.put("durationMs", it) } ?: throw Http(400, "无法读取视频时长")
        return r
    }
}
