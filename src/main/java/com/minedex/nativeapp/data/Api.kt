/*
 * Provides one shared client object for the backend. It restores and persists a login session in
 * SharedPreferences. Most endpoint wrappers build a path and an optional JSON body and hand them
 * to the private request helper, which runs on the IO dispatcher, adds the bearer token and turns
 * the reply into a JSONObject or an ApiError. List endpoints pass that object through a helper
 * that pulls out the "list" array, and date-ranged reports build their from/to strings with the
 * local date helpers. init must run first so the session is loaded and later saves reach disk;
 * configList and downloadCsv open their own connections, and msgOf picks the error text for JSON
 * refusals.
 */
package com.minedex.nativeapp.data

import android.content.Context
import android.content.SharedPreferences
import com.minedex.nativeapp.i18n.tr
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 统一数据访问层：封装 HTTP、域逻辑、会话持久化。 */
object Api {
    /**
     * Name of the private preferences file that holds the "token" and "user" keys.
     */
    private const val PREFS = "vc_native"

    /**
     * Null until init runs; saveSession and clearSession use safe calls, so before init they
     * change only the in-memory fields.
     */
    @Volatile private var prefs: SharedPreferences? = null
    /**
     * Sent as a Bearer header on each request while non-null; changed only through init,
     * saveSession and clearSession.
     */
    @Volatile var token: String? = null
        private set
    /**
     * Kept as raw JSON text, so user() parses it again on every call.
     */
    @Volatile var userJson: String? = null
        private set

    /**
     * Call once at startup, before any request, so a session saved earlier is restored into token
     * and userJson; applicationContext avoids holding on to an Activity.
     */
    fun init(ctx: Context) {
        prefs = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).also { p ->
            token = p.getString("token", null)
            userJson = p.getString("user", null)
        }
    }

    // ===== 会话 =====
    val isLoggedIn: Boolean get() = !token.isNullOrEmpty()
    /**
     * Returns null both when no user is stored and when the stored text is not valid JSON.
     */
    fun user(): JSONObject? = userJson?.let { runCatching { JSONObject(it) }.getOrNull() }
    /**
     * Empty string when there is no user or no role field.
     */
    fun role(): String = user()?.optString("role") ?: ""
    /**
     * Falls back to 0 when no user is stored or the field is missing; the campaign, refund,
     * withdrawal and invoice calls send this value as the party or advertiser id.
     */
    fun partyId(): Long = user()?.optLong("partyId", 0L) ?: 0L

    /**
     * Memory is updated first and prefs is written asynchronously with apply(), so the next
     * request already uses the new token before the write reaches disk.
     */
    fun saveSession(t: String, user: JSONObject) {
        token = t; userJson = user.toString()
        prefs?.edit()?.putString("token", t)?.putString("user", user.toString())?.apply()
    }
    /**
     * Called by request and configList on HTTP 401; afterwards isLoggedIn is false.
     */
    fun clearSession() {
        token = null; userJson = null
        prefs?.edit()?.remove("token")?.remove("user")?.apply()
    }

    // ===== 底层请求 =====
    private suspend fun request(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        rawBody: ByteArray? = null,
        contentType: String? = null
    ): JSONObject? = withContext(Dispatchers.IO) {
        // Each call opens a fresh connection to Config.BASE_URL plus path, and path already
        // carries any query string.
        val conn = (URL(Config.BASE_URL + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15000
            readTimeout = 15000
            useCaches = false
        }
        try {
            // Attached only when a token exists, so the login call goes out without it.
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            when {
                // A raw body takes precedence: if both rawBody and body are given, body is
                // ignored.
                rawBody != null -> {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", contentType ?: "application/octet-stream")
                    // Fixed-length mode streams the bytes with a known Content-Length; the JSON
                    // branch below does not set it.
                    conn.setFixedLengthStreamingMode(rawBody.size)
                    conn.outputStream.use { it.write(rawBody) }
                }
                body != null -> {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    // toByteArray() encodes as UTF-8.
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                else -> Unit
            }
            // Reading responseCode sends the request and waits for the status line.
            val code = conn.responseCode
            // Error statuses put the body on errorStream, which may be null, hence the safe calls
            // below.
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            // Checked before the body is read: a 401 drops the stored session and never returns a
            // payload.
            if (code == 401) { clearSession(); throw ApiError("登录已过期，请重新登录") }
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // A blank body yields null even for an error status from 400 up, so callers get null
            // rather than an exception in that case.
            if (text.isBlank()) return@withContext null
            // 非 JSON 响应（如 Nginx HTML 错误页）给出明确提示，而不是抛出难懂的解析异常
            val json = runCatching { JSONObject(text) }.getOrElse {
                // For example, an HTML page with status 502 gives the server-error message naming
                // HTTP 502, while unparseable text under a 2xx status gives the generic
                // abnormal-response message.
                throw ApiError(if (code >= 400) "服务器错误（HTTP $code）" else "服务器返回异常响应")
            }
            // A JSON refusal carries the server's message.
            if (code >= 400) throw ApiError(msgOf(json, tr("请求失败")), code)
            // Success returns the whole top-level object, and the wrappers pick fields such as
            // "kpi" or "list" from it.
            return@withContext json
        } finally { conn.disconnect() }
    }

    /**
     * Shadows the standard listOf inside Api. Returns an empty list when d is null or has no
     * "list" array, and skips entries that are not objects.
     */
    private fun listOf(d: JSONObject?): List<JSONObject> {
        val arr = d?.optJSONArray("list") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    // ===== 认证 =====
    suspend fun login(username: String, password: String): JSONObject {
        // Sent while no token may exist; a token that is already stored is still attached by
        // request.
        val d = request("/api/auth/login", "POST", JSONObject().put("username", username).put("password", password))
            ?: throw ApiError(tr("登录失败：返回为空"))
        // The local token shadows the property, and a missing or blank token aborts before
        // anything is stored.
        val token = d.optString("token").ifBlank { throw ApiError(tr("登录失败：缺少令牌")) }
        val user = d.optJSONObject("user") ?: throw ApiError(tr("登录失败：缺少用户信息"))
        // Reached only when both the token and the user object are present, so a failed login
        // leaves the previous session unchanged.
        saveSession(token, user)
        return user
    }

    // ===== 广告主 · 概览 =====
    suspend fun balanceCents(): Long = request("/api/finance/balance")?.optLong("balanceCents", 0L) ?: 0L
    /** KPI 指标对象。 */
    suspend fun overview(days: Int = 7): JSONObject? = request("/api/reports/overview?days=$days")?.optJSONObject("kpi")
    suspend fun notifications(limit: Int = 8): JSONObject? = request("/api/notifications?limit=$limit")
    /**
     * POSTs an empty JSON object so the request carries a body.
     */
    suspend fun readAll(): JSONObject? = request("/api/notifications/read-all", "POST", JSONObject())

    // ===== 广告主 · 广告活动 =====
    suspend fun campaigns(status: String? = null): List<JSONObject> =
        listOf(request("/api/ads/campaigns?size=50" + (status?.let { "&status=$it" } ?: "")))
    /**
     * advertiser_id comes from the stored user (0 if none), and objective is always ORDER for this
     * call.
     */
    suspend fun createCampaign(name: String, bidType: String, bidCents: Long, dailyCents: Long, totalCents: Long) =
        request("/api/ads/campaigns", "POST", JSONObject().put("name", name).put("advertiser_id", partyId())
            .put("bid_type", bidType).put("bid_price_cents", bidCents)
            .put("daily_budget_cents", dailyCents).put("total_budget_cents", totalCents).put("objective", "ORDER"))
    suspend fun setCampaignStatus(id: Long, status: String) = request("/api/ads/campaigns/$id/status", "POST", JSONObject().put("status", status))
    suspend fun setOcpx(id: Long, enabled: Boolean, targetCents: Long) =
        request("/api/ads/campaigns/$id/ocpx", "PUT", JSONObject().put("enabled", enabled).put("targetCents", targetCents))
    /** CumulizeTab's client: `Api.get().getList(level, params)` lists /api/ads/<level> (campaigns, adgroups, ads). */
    fun get() = this
    /**
     * Each value is URL-encoded as UTF-8, but keys go in as given. For example, {"status": "A B"}
     * produces "?status=A+B", and an empty map leaves a trailing "?".
     */
    suspend fun getList(level: String, params: Map<String, String>): List<JSONObject> =
        listOf(request("/api/ads/$level?" + params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }))

    // ===== 广告主 · 广告创意 =====
    suspend fun creatives(): List<JSONObject> = listOf(request("/api/ads/creatives?size=50"))
    /**
     * Optional fields are added only when supplied: width, height and durationMs when non-null,
     * and landingUrl when not blank, so the server sees them absent rather than null.
     */
    suspend fun createCreative(campaignId: Long, name: String, type: String, fileUrl: String,
                               width: Int?, height: Int?, durationMs: Long?, landingUrl: String?) =
        request("/api/ads/creatives", "POST", JSONObject().put("campaign_id", campaignId).put("name", name).put("type", type).put("file_url", fileUrl)
            ?.apply { if (width != null) put("width", width); if (height != null) put("height", height)
                if (durationMs != null) put("duration_ms", durationMs)
                if (!landingUrl.isNullOrBlank()) put("landing_url", landingUrl) })
    suspend fun transcode(creativeId: Long) = request("/api/uploads/transcode", "POST", JSONObject().put("creativeId", creativeId))
    /**
     * Sends the bytes as the request body with the given content type through request's raw
     * branch, with no JSON encoding.
     */
    suspend fun upload(bytes: ByteArray, contentType: String) = request("/api/uploads", "POST", rawBody = bytes, contentType = contentType)

    // ===== 广告主 · 资金 =====
    suspend fun recharges(): List<JSONObject> = listOf(request("/api/finance/recharges?size=20"))
    suspend fun refunds(): List<JSONObject> = listOf(request("/api/finance/refunds?size=20"))
    suspend fun invoices(): List<JSONObject> = listOf(request("/api/finance/invoices?size=20"))
    suspend fun withdrawals(): List<JSONObject> = listOf(request("/api/finance/withdrawals?size=20"))
    suspend fun applyRefund(amountCents: Long, reason: String) =
        request("/api/finance/refunds", "POST", JSONObject().put("advertiserId", partyId()).put("amountCents", amountCents).put("reason", reason))
    /**
     * bankAccount is a fixed text passed through tr, not chosen by the caller.
     */
    suspend fun applyWithdraw(partyType: String, amountCents: Long) =
        request("/api/finance/withdrawals", "POST", JSONObject().put("partyType", partyType).put("partyId", partyId())
            .put("amountCents", amountCents).put("bankAccount", tr("按协议约定账户")))
    suspend fun applyInvoice(partyType: String, title: String, amountCents: Long) =
        request("/api/finance/invoices", "POST", JSONObject().put("partyType", partyType).put("partyId", partyId())
            .put("title", title).put("amountCents", amountCents))

    // ===== 广告主 · 效果分析 =====
    suspend fun mediaRevenue(days: Int = 7): JSONObject? {
        val to = today()
        // from is daysAgo(days - 1), so the range covers `days` calendar dates including today:
        // days = 7 gives six days ago through today, and days = 1 gives today only.
        return request("/api/insights/media-revenue?from=${daysAgo(days - 1)}&to=$to")
    }
    suspend fun creativeReport(days: Int = 7): List<JSONObject> {
        val to = today()
        // Uses the same inclusive window as mediaRevenue and returns the "list" entries.
        return listOf(request("/api/insights/creatives?from=${daysAgo(days - 1)}&to=$to"))
    }
    suspend fun attribution(days: Int = 7, model: String = "last_click"): JSONObject? {
        val to = today()
        // model is appended as given, after the date range.
        return request("/api/insights/attribution?from=${daysAgo(days - 1)}&to=$to&model=$model")
    }
    suspend fun visibility(days: Int = 7): JSONObject? {
        val to = today()
        return request("/api/insights/visibility?from=${daysAgo(days - 1)}&to=$to")
    }
    suspend fun mediaQuality(days: Int = 7): JSONObject? {
        val to = today()
        return request("/api/insights/media-quality?from=${daysAgo(days - 1)}&to=$to")
    }
    /**
     * All four values are inserted into the query as given.
     */
    suspend fun estimate(bidType: String, bidCents: Long, budgetCents: Long, days: Int = 7): JSONObject? =
        request("/api/insights/estimate?days=$days&bidType=$bidType&bidCents=$bidCents&budgetCents=$budgetCents")

    // ===== 广告主 · 工单 =====
    suspend fun tickets(status: String? = null): List<JSONObject> =
        listOf(request("/api/tickets?size=30" + (status?.let { "&status=$it" } ?: "")))
    suspend fun ticketDetail(id: Long): JSONObject? = request("/api/tickets/$id")
    suspend fun createTicket(subject: String, body: String, category: String = "OTHER") =
        request("/api/tickets", "POST", JSONObject().put("subject", subject).put("body", body).put("category", category))
    suspend fun replyTicket(id: Long, body: String) = request("/api/tickets/$id/reply", "POST", JSONObject().put("body", body))
    suspend fun setTicketStatus(id: Long, status: String) = request("/api/tickets/$id/status", "POST", JSONObject().put("status", status))
    suspend fun ticketStats(): JSONObject? = request("/api/tickets/stats/open")

    // ===== 广告主 · 隐私 =====
    suspend fun privacyRequests(status: String? = null): List<JSONObject> =
        listOf(request("/api/privacy?size=30" + (status?.let { "&status=$it" } ?: "")))
    suspend fun applyPrivacy(kind: String) = request("/api/privacy", "POST", JSONObject().put("kind", kind))
    suspend fun handlePrivacy(id: Long, status: String, result: String, note: String) =
        request("/api/privacy/$id/handle", "POST", JSONObject().put("status", status).put("result", result).put("note", note))

    // ===== 广告主 · 团队 / API =====
    suspend fun team(): List<JSONObject> = listOf(request("/api/portal/team"))
    suspend fun createMember(username: String, name: String, password: String) =
        request("/api/portal/team", "POST", JSONObject().put("username", username).put("name", name).put("password", password))
    suspend fun setMemberStatus(id: Long, status: String) = request("/api/portal/team/$id", "PUT", JSONObject().put("status", status))
    suspend fun apiKeys(): List<JSONObject> = listOf(request("/api/portal/api-keys"))
    suspend fun createApiKey(name: String) = request("/api/portal/api-keys", "POST", JSONObject().put("name", name))
    /**
     * DELETE without a body; a blank reply gives null.
     */
    suspend fun revokeApiKey(id: Long) = request("/api/portal/api-keys/$id", "DELETE")

    // ===== 代理商 =====
    suspend fun myClients(days: Int = 30): JSONObject? = request("/api/portal/my-clients?days=$days")

    // ===== 管理端 =====
    suspend fun pendingCreatives(): List<JSONObject> = listOf(request("/api/ads/creatives?status=PENDING&size=50"))
    /**
     * reason is sent for both approval and rejection.
     */
    suspend fun reviewCreative(id: Long, approve: Boolean, reason: String) =
        request("/api/ads/creatives/$id/review", "POST", JSONObject().put("approve", approve).put("reason", reason))
    /** 广告主目录。 */
    suspend fun advertisers(): List<JSONObject> = listOf(request("/api/ads/advertisers?size=50"))
    /** 媒体目录。 */
    suspend fun medias(): List<JSONObject> = listOf(request("/api/media?size=50"))
    suspend fun customer360(partyType: String, partyId: Long): JSONObject? =
        request("/api/insights/customer-360?partyType=$partyType&partyId=$partyId")
    suspend fun pendingWithdrawals(): List<JSONObject> = listOf(request("/api/finance/withdrawals?status=PENDING&size=30"))
    /**
     * action becomes the last path segment, and the note is a fixed text passed through tr.
     */
    suspend fun withdrawalAction(id: Long, action: String) = request("/api/finance/withdrawals/$id/$action", "POST", JSONObject().put("note", tr("原生端处理")))
    /**
     * Pending invoices are selected by status REQUESTED, whereas pending withdrawals use PENDING.
     */
    suspend fun pendingInvoices(): List<JSONObject> = listOf(request("/api/finance/invoices?status=REQUESTED&size=30"))
    suspend fun issueInvoice(id: Long, issuedNo: String) = request("/api/finance/invoices/$id/issue", "POST", JSONObject().put("issuedNo", issuedNo))
    suspend fun reconRuns(): List<JSONObject> = listOf(request("/api/finance/recon-runs?size=5"))
    /**
     * day defaults to today's local date in yyyy-MM-dd form.
     */
    suspend fun riskIvt(day: String = today()): JSONObject? = request("/api/risk/ivt?day=$day")
    suspend fun blacklist(): List<JSONObject> = listOf(request("/api/risk/blacklist?size=20"))
    suspend fun removeBlacklist(id: Long) = request("/api/risk/blacklist/$id", "DELETE")
    suspend fun setUserStatus(id: Long, status: String) = request("/api/users/$id", "PUT", JSONObject().put("status", status))
    /** 运维：全部系统参数（服务端返回 map[key] = {value, desc}）。 */
    suspend fun configList(): List<JSONObject> = withContext(Dispatchers.IO) {
        // Builds its own connection instead of using request, because this reply wraps an "ok"
        // flag and a "data" map keyed by setting name.
        val conn = (URL(Config.BASE_URL + "/api/system/configs").openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 15000; useCaches = false
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
        }
        try {
            val code = conn.responseCode
            // Same 401 handling as request: the session is cleared before throwing.
            if (code == 401) { clearSession(); throw ApiError("登录已过期，请重新登录") }
            // A 403 gets its own message before any body is read.
            if (code == 403) throw ApiError("无权访问运维配置")
            val text = (if (code >= 400) conn.errorStream else conn.inputStream)?.bufferedReader()?.use { it.readText() } ?: ""
            // A blank body means there are no settings, not an error.
            if (text.isBlank()) return@withContext emptyList()
            val d = runCatching { JSONObject(text) }.getOrElse { throw ApiError("读取运维配置失败（HTTP $code）") }
            // A missing "ok" field counts as false, so the reply must set it explicitly to be
            // accepted.
            if (!d.optBoolean("ok", false)) throw ApiError(d.optString("msg").ifBlank { "读取运维配置失败" })
            val map = d.optJSONObject("data") ?: return@withContext emptyList()
            // Each key of the data map becomes one row; a non-object value gives empty value and
            // desc strings.
            val names = map.keys()
            val list = mutableListOf<JSONObject>()
            while (names.hasNext()) {
                val k = names.next()
                val v = map.optJSONObject(k)
                // For example, "data": {"a": {"value": "1", "desc": "x"}} yields one row {key:
                // "a", value: "1", desc: "x"}.
                list += JSONObject()
                    .put("key", k)
                    .put("value", v?.optString("value") ?: "")
                    .put("desc", v?.optString("desc") ?: "")
            }
            list
        } finally { conn.disconnect() }
    }
    /** 保存系统参数（键名经 URL 编码）。 */
    suspend fun saveConfig(key: String, value: String) = request("/api/system/configs/${URLEncoder.encode(key, "UTF-8")}", "PUT", JSONObject().put("value", value))
    /** 外部系统连接器列表。 */
    suspend fun integrations(): List<JSONObject> {
        // A null reply gives an empty list.
        val d = request("/api/system/integrations") ?: return emptyList()
        // Reads "connectors" rather than "list", so the shared list helper does not apply here.
        val arr = d.optJSONArray("connectors") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }
    /**
     * key is placed in the path without encoding, unlike saveConfig.
     */
    suspend fun testIntegration(key: String) = request("/api/system/integrations/$key/test", "POST", JSONObject())
    suspend fun users(): List<JSONObject> = listOf(request("/api/users?size=100"))
    suspend fun audit(): List<JSONObject> = listOf(request("/api/system/audit?size=40"))
    /** 运维诊断：一键在线诊断。 */
    suspend fun diagnose(): JSONObject? = request("/api/system/diagnose", "POST", JSONObject())

    // ===== 媒体管理（SDK联调） =====
    /** 我的应用（媒体端）。 */
    suspend fun apps(): List<JSONObject> = listOf(request("/api/media/apps/list?size=100"))
    suspend fun createApp(mediaId: Long, name: String, platform: String): JSONObject? =
        request("/api/media/apps", "POST",
            JSONObject().put("media_id", mediaId).put("name", name).put("platform", platform))
    /** 我的广告位（媒体端）。 */
    suspend fun slots(): List<JSONObject> = listOf(request("/api/media/slots/list?size=100"))
    suspend fun createSlot(appId: Long, name: String, adType: String, width: Int, height: Int,
                           floorCents: Long): JSONObject? =
        request("/api/media/slots", "POST", JSONObject()
            .put("app_id", appId).put("name", name).put("ad_type", adType)
            .put("width", width).put("height", height).put("floor_price_cents", floorCents))
    /** 接入代码片段。 */
    suspend fun slotSnippet(id: Long): JSONObject? = request("/api/media/slots/$id/snippet")
    /** 广告位接入诊断。 */
    suspend fun slotDiagnostics(id: Long): JSONObject? = request("/api/insights/slot-diagnostics?slotId=$id")

    // ===== 广告主 · 广告活动编辑 =====
    /** 更新广告活动出价/预算。 */
    suspend fun updateCampaign(id: Long, bidCents: Long, dailyCents: Long, totalCents: Long) =
        request("/api/ads/campaigns/$id", "PUT", JSONObject()
            .put("bid_price_cents", bidCents).put("daily_budget_cents", dailyCents)
            .put("total_budget_cents", totalCents))

    // ===== 数据看板 · CSV 下载 =====
    /**
     * 下载业务资金 CSV 明细，返回原始字节。
     */
    suspend fun downloadCsv(type: String, from: String, to: String): ByteArray = withContext(Dispatchers.IO) {
        // type, from and to are inserted as given; dateRange can supply from and to.
        val url = URL(Config.BASE_URL + "/api/insights/export?type=$type&from=$from&to=$to")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            // The read timeout is 30 seconds, against 15 seconds in the other calls.
            connectTimeout = 15000; readTimeout = 30000; useCaches = false
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
        }
        try {
            val code = conn.responseCode
            // Every status from 400 up, 401 included, throws with only the code: the body is not
            // read and the session is left as it is.
            if (code >= 400) {
                throw ApiError("下载失败（HTTP $code）")
            }
            // The bytes are returned as received, with no JSON parsing.
            conn.inputStream.use { it.readBytes() }
        } finally { conn.disconnect() }
    }

    // ===== 工具 =====
    fun dateRange(days: Int): Pair<String, String> {
        // Same inclusive window as the insights calls: dateRange(30) pairs the date 29 days ago
        // with today.
        return daysAgo(days - 1) to today()
    }
    /**
     * A new SimpleDateFormat is made on each call and formats in the device's default time zone;
     * Locale.US keeps the digits ASCII.
     */
    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    /**
     * n * 86_400_000L is computed as a Long, so a large n does not overflow an Int; days are
     * counted as fixed 24-hour steps back from now.
     */
    private fun daysAgo(n: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - n * 86_400_000L))
}

/** Resolve a backend message: messageTpl+params, or a messageKey, else message/fallback. */
internal fun msgOf(json: JSONObject, fallback: String): String {
    // A template takes priority over messageKey and message.
    val tpl = json.optString("messageTpl", "")
    if (tpl.isNotEmpty()) {
        var s = tr(tpl)
        val params = json.optJSONArray("messageParams")
        if (params != null) {
            for (i in 0 until params.length()) {
                // Each parameter fills the next "{}" from the left. If tr(tpl) is "a {} b {}" and
                // the params are ["x", "y"], the result is "a x b y"; extra parameters change
                // nothing, and unfilled placeholders remain.
                s = s.replaceFirst("{}", params.optString(i), ignoreCase = false)
            }
        }
        return s
    }
    val key = json.optString("messageKey", "")
    // Used only when no template is present.
    if (key.isNotEmpty()) return tr(key)
    // Last resort: the plain message field, or fallback when that field is absent.
    return json.optString("message", fallback)
}
