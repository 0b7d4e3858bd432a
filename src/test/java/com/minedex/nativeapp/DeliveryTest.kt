/*
 * Drives the advertiser delivery tab against a seed with three campaigns, two creatives and a tree
 * of ad groups and ads. Tests open the campaign, creative or cumulative chip, act through dialogs
 * and wait on list text. Pictures and videos are fed in by answering the activity's pending result
 * request with a file URI or a camera bitmap. Temporary PNG and MP4 files are generated so the
 * server can read their sizes and durations.
 */
package com.minedex.nativeapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A window wider than 320dp makes a dialog holding a text field never idle under Robolectric (its issue 8460).
@Config(qualifiers = "w320dp-h1200dp")
class DeliveryTest : AppTest() {
    // Campaigns newest first: 13 CPI PAUSED with oCPX on, 12 CPA PENDING, 11 CPM ACTIVE (the only one with spend).
    override fun seed() = JSONObject("""{
        "parties": [{"id":1,"type":"ADVERTISER","name":"甲"}, {"id":2,"type":"ADVERTISER","name":"乙"}],
        "accounts": [{"id":1,"username":"adv","password":"adv12345","name":"甲运营","role":"ADVERTISER","partyId":1},
                     {"id":2,"username":"emp","password":"emp12345","name":"乙运营","role":"ADVERTISER","partyId":2}],
        "campaigns": [
          {"id":11,"name":"春季大促","advertiser_id":1,"bid_type":"CPM","bid_price_cents":1000,"daily_budget_cents":50000,"total_budget_cents":1000000,"status":"ACTIVE","ocpx_enabled":0,"daysAgo":3},
          {"id":12,"name":"游戏拉新","advertiser_id":1,"bid_type":"CPA","bid_price_cents":1500,"daily_budget_cents":30000,"total_budget_cents":500000,"status":"PENDING","ocpx_enabled":0,"daysAgo":2},
          {"id":13,"name":"应用下载","advertiser_id":1,"bid_type":"CPI","bid_price_cents":900,"daily_budget_cents":20000,"total_budget_cents":200000,"status":"PAUSED","ocpx_enabled":1,"ocpx_target_cents":900,"daysAgo":1}],
        "creatives": [
          {"id":21,"campaign_id":11,"advertiser_id":1,"name":"横幅","type":"IMAGE","file_url":"/uploads/a.jpg","width":640,"height":100,"status":"APPROVED","daysAgo":2},
          {"id":22,"campaign_id":12,"advertiser_id":1,"name":"试玩视频","type":"VIDEO","file_url":"/uploads/b.mp4","width":720,"height":1280,"duration_ms":15000,"status":"PENDING","daysAgo":1}],
        "stats": [{"daysAgo":1,"campaignId":11,"creativeId":21,"impressions":1000,"costCents":12345}],
        "adgroups": [{"id":31,"campaign_id":11,"advertiser_id":1,"opt_status":"ENABLE","stat_cost":1000},
                     {"id":32,"campaign_id":11,"advertiser_id":1,"opt_status":"DELETED","stat_cost":500},
                     {"id":33,"campaign_id":99,"advertiser_id":1,"opt_status":"ENABLE","stat_cost":7777}],
        "ads": [{"id":41,"adgroup_id":31,"advertiser_id":1,"opt_status":"ENABLE","stat_cost":200},
                {"id":42,"adgroup_id":32,"advertiser_id":1,"opt_status":"DELETED","stat_cost":100}]}""")

    /**
     * Seeded passwords are the username followed by 12345.
     */
    private fun open(user: String = "adv", chip: String = "计划") { login(user, user + "12345"); clickText("投放"); clickText(chip) }
    /**
     * Counts matching nodes, for labels that appear on more than one card.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)

    /** Answers the pending picker or camera request as the device would. */
    private fun answer(data: Intent) {
        // Robolectric's shadow hands back the latest intent started for a result. receiveResult
        // delivers data to it with RESULT_OK, and then composition settles.
        val a = shadowOf(compose.activity)
        a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, data); compose.waitForIdle()
    }
    private fun pickFile(f: File) { clickText("相册/文件"); answer(Intent().setData(Uri.fromFile(f))) }
    /**
     * Opens the new creative dialog, picks the seeded active campaign and names the creative. A
     * file is still needed before submit.
     */
    private fun newCreative(name: String) {
        open(chip = "素材"); clickText("+ 新建素材（相机 / 相册 / 视频）"); clickText("春季大促"); type("素材名称", name)
    }
    /**
     * Temporary files are removed when the JVM exits.
     */
    private fun temp(ext: String, write: (File) -> Unit) = File.createTempFile("pick", ext).also { it.deleteOnExit(); write(it) }
    /**
     * A blank 32×16 RGB image, which the creative list later shows as 32×16.
     */
    private fun png() = temp(".png") { ImageIO.write(BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", it) }
    /** The smallest MP4 the stand-in reads: ftyp, then moov/mvhd with timescale 1000 and duration 2000. */
    private fun mp4(): File {
        // Each box is a big-endian 4-byte size covering its 8-byte header and body, followed by
        // the 4-letter type.
        fun box(type: String, body: ByteArray) = ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
        // mvhd holds version and flags 0, two zero times, timescale 1000 and duration 2000, padded
        // with zeros to 100 bytes. 2000 / 1000 gives the 2.0s the tests expect.
        val mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000).array()
        // ftyp carries the major brand and a zero minor version, and moov wraps mvhd.
        return temp(".mp4") { it.writeBytes(box("ftyp", "isom".toByteArray() + ByteArray(4)) + box("moov", box("mvhd", mvhd))) }
    }

    // ---- campaigns ----
    @Test fun campaignListShowsStatusBidBudgetAndOcpx() {
        open(); waitText("春季大促")
        assertTrue(has("投放中") && has("待审核") && has("已暂停"))
        // bid_price_cents 1000 and daily_budget_cents 50000 show as ¥10.00 and ¥500.00. The oCPX
        // target of 900 shows as ¥9.00.
        assertTrue(has("CPM · ¥10.00 · 日预算 ¥500.00"))
        assertTrue(has("oCPX 目标 ¥9.00"))
        // oCPX is offered for the CPA and CPI campaigns only, not for the CPM one.
        assertEquals(2, count("oCPX"))
    }

    @Test fun createCampaignNeedsTwoCharactersAndShowsInList() {
        open(); clickText("＋ 新建计划")
        // A one-character name keeps the create button disabled.
        type("计划名称", "A"); compose.onNodeWithText("创建").assertIsNotEnabled()
        type("计划名称", "暑期推广"); clickText("CPI"); type("出价（分）", "2500"); type("日预算（分）", "8000")
        // 2500 and 8000 分 show as ¥25.00 and ¥80.00.
        clickText("创建"); waitText("CPI · ¥25.00 · 日预算 ¥80.00")
        assertTrue(has("暑期推广"))
        // The new campaign joins the seeded pending one, so the pending label appears twice.
        assertEquals(2, count("待审核"))
    }

    @Test fun createCampaignParsesAmountsAndShowsServerErrors() {
        open(); clickText("＋ 新建计划")
        // Amounts are whole 分: a fraction or text is sent as 0.
        type("计划名称", "小数出价"); type("出价（分）", "12.5"); type("日预算（分）", "abc")
        clickText("创建"); waitText("CPM · ¥0.00 · 日预算 ¥0.00")
        // The server is stopped after the dialog opens, so only the create request fails. The
        // error shows, and the dialog title stays.
        clickText("＋ 新建计划"); type("计划名称", "断网计划"); server.stop()
        clickText("创建"); waitText("Connection refused", substring = true)
        assertTrue(has("新建计划"))
    }

    @Test fun pauseAndStartSetTheTargetStatus() {
        open(); waitText("春季大促")
        clickText("暂停"); until { count("已暂停") == 2 }          // ACTIVE → PAUSED
        clickText("启动"); until { count("投放中") == 1 }          // PAUSED → ACTIVE (应用下载)
        clickText("启动")                                           // PENDING → ACTIVE (游戏拉新)
        // Ends with two running campaigns and no pending one, while the campaign paused first
        // stays paused.
        until { count("投放中") == 2 && !has("待审核") }
    }

    @Test fun editBidAndBudget() {
        open(); clickText("改价/预算")
        type("出价（分）", "1200"); type("日预算（分）", "60000"); type("总预算（分）", "900000")
        // The edit applies to the first card, the newest CPI campaign: 1200 and 60000 分 give
        // ¥12.00 and ¥600.00.
        clickText("保存"); waitText("CPI · ¥12.00 · 日预算 ¥600.00")
    }

    @Test fun ocpxSwitchesToAutoAndSetsTheTarget() {
        open(); waitText("游戏拉新")
        compose.onAllNodesWithText("oCPX")[1].performClick()       // CPA 游戏拉新, oCPX off
        // Switching to automatic bidding shows the target field. 1300 分 then shows as ¥13.00 on
        // the card, and a toast confirms the save.
        clickText("自动出价"); type("目标成本（分）", "1300"); clickText("保存")
        waitText("oCPX 目标 ¥13.00")
        until { ShadowToast.getTextOfLatestToast() == "已保存 oCPX 设置" }
    }

    @Test fun cumulativeSpendSumsTheLevels() {
        open(chip = "累计")
        // 123.45 (campaign) + 10 + 5 (ad groups, the deleted one too) + 2 + 1 (ads); the orphan group is left out.
        waitText("141.45 元")
        // The counts skip deleted rows while the sum keeps them: three campaigns, one enabled ad
        // group and one enabled ad.
        assertTrue(has("含 计划3 · 组1 · 广告1（不含已删除）"))
    }

    @Test fun emptyListsAndFailedLoads() {
        // The second advertiser owns no campaigns or creatives, so both lists show their empty
        // text.
        open("emp"); waitText("无数据"); assertTrue(has("＋ 新建计划"))
        clickText("素材"); waitText("还没有素材")
        // With the server stopped, the cumulative and campaign chips show a load-failed prefix,
        // while the creative chip shows the raw connection error.
        server.stop()
        clickText("累计"); waitText("❌ 加载失败：", substring = true)
        clickText("素材"); waitText("Connection refused", substring = true)
        clickText("计划"); waitText("❌ 加载失败：", substring = true)
    }

    // ---- creatives ----
    @Test fun creativeListShowsTypeDurationSizeAndTranscode() {
        open(chip = "素材"); waitText("横幅")
        // The image row shows type and size. The video row adds duration_ms 15000 as 15.0s and a
        // not-yet-transcoded mark.
        assertTrue(has("IMAGE · 640×100"))
        assertTrue(has("VIDEO · 15.0s · 720×1280 · 待转码"))
        assertTrue(has("APPROVED") && has("PENDING"))
    }

    @Test fun createImageCreativeFromGalleryFile() {
        newCreative("主图"); pickFile(png())
        // The upload is confirmed before submit. The listed size comes from the 32×16 PNG, and the
        // dialog closes.
        waitText("已上传：", substring = true)
        clickText("提交审核"); waitText("IMAGE · 32×16")
        assertTrue(has("主图") && !has("提交审核"))
    }

    @Test fun createImageCreativeFromCamera() {
        newCreative("现场照")
        // The camera answer carries a 40×30 bitmap in the data extra, which is uploaded like a
        // picked file.
        clickText("拍照"); answer(Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        waitText("已上传：", substring = true)
        clickText("提交审核"); waitText("IMAGE · 40×30")
        assertTrue(has("现场照"))
    }

    @Test fun videoFileComesBackWithDurationAndIsTranscoded() {
        newCreative("开屏视频"); pickFile(mp4())
        // The server reads 2.0s from the generated MP4, and after submit the video shows as
        // transcoded.
        waitText("时长 2.0s", substring = true)
        clickText("提交审核"); waitText("VIDEO · 2.0s · 已转码")
    }

    @Test fun submitNeedsCampaignNameAndFileAndUploadErrorsShow() {
        open(chip = "素材"); clickText("+ 新建素材（相机 / 相册 / 视频）")
        // Asserts that submit is still disabled. It is checked with nothing filled in, with a
        // name, with a campaign and after a failed pick.
        val submit = { compose.onNodeWithText("提交审核").assertIsNotEnabled() }
        submit()
        type("素材名称", "主图"); submit()
        clickText("春季大促"); submit()
        // A path that does not exist fails the upload with the file error, and submit stays
        // disabled.
        pickFile(File("/nonexistent/pick.png")); waitText("No such file", substring = true)
        submit()
        // Each upload replaces the last one's error, kind and duration: an MP4 then a PNG is an image.
        pickFile(mp4()); waitText("时长 2.0s", substring = true); assertFalse(has("No such file", substring = true))
        pickFile(png()); until { !has("时长", substring = true) }
        clickText("提交审核"); waitText("IMAGE · 32×16")
        // The server stores the kind of the last upload.
        assertEquals("IMAGE", server.rows("creatives").last().optString("type"))
    }
}
