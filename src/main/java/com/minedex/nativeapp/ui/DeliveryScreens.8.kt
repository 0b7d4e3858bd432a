package com.minedex.nativeapp.ui

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

private fun readCreatives(s: androidx.compose.runtime.MutableState<List<JSONObject>>): List<JSONObject> = s.value
private fun readSize(s: androidx.compose.runtime.MutableState<Long?>): Long? = s.value
private fun readFileName(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readUrl(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readKind(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readWidth(s: androidx.compose.runtime.MutableState<Int?>): Int? = s.value
private fun readHeight(s: androidx.compose.runtime.MutableState<Int?>): Int? = s.value
private fun readDurationMs(s: androidx.compose.runtime.MutableState<Long?>): Long? = s.value
private fun readUploading(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
private fun writeUploading(s: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { s.value = value }
private fun readUploadingFlag(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
private fun writeUploadingFlag(s: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { s.value = value }
private fun readError(s: androidx.compose.runtime.MutableState<String?>): String? = s.value
private fun writeError(s: androidx.compose.runtime.MutableState<String?>, value: String?) { s.value = value }
private fun writeCreatives(s: androidx.compose.runtime.MutableState<List<JSONObject>>, value: List<JSONObject>) { s.value = value }
private fun writeSize(s: androidx.compose.runtime.MutableState<Long?>, value: Long?) { s.value = value }
private fun writeFileName(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeUrl(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeKind(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeWidth(s: androidx.compose.runtime.MutableState<Int?>, value: Int?) { s.value = value }
private fun writeHeight(s: androidx.compose.runtime.MutableState<Int?>, value: Int?) { s.value = value }
private fun writeDurationMs(s: androidx.compose.runtime.MutableState<Long?>, value: Long?) { s.value = value }

/** 上传创意字节，把结果写入状态。 */
private suspend fun uploadBytes(uploading: androidx.compose.runtime.MutableState<Boolean>, creativeUrl: androidx.compose.runtime.MutableState<String>, creativeDurationMs: androidx.compose.runtime.MutableState<Long?>, creativeKind: androidx.compose.runtime.MutableState<String>, creativeWidth: androidx.compose.runtime.MutableState<Int?>, creativeHeight: androidx.compose.runtime.MutableState<Int?>, creativeError: androidx.compose.runtime.MutableState<String?>, bytes: ByteArray, fileName: String) {
    writeUploading(uploading, true)
    try {
        // A null response is thrown here so the catch below reports it like any other upload
        // error.
        val resp = Api.upload(bytes, fileName) ?: error(tr("上传失败：返回为空"))
        // optString gives an empty string when the response has no url.
        writeUrl(creativeUrl, resp.optString("url"))
        // A durationMs field marks the creative as a video. Without it, the duration and kind keep
        // whatever they held before.
        if (resp.has("durationMs")) { writeDurationMs(creativeDurationMs, resp.optLong("durationMs")); writeKind(creativeKind, "VIDEO") }
        // Width and height are written only when present, so a response without them leaves the
        // earlier values.
        if (resp.has("width")) writeWidth(creativeWidth, resp.optInt("width"))
        if (resp.has("height")) writeHeight(creativeHeight, resp.optInt("height"))
    } catch (e: Exception) {
        // The error is only written on failure, so an earlier message stays after a later success.
        // The message may be null.
        writeError(creativeError, e.message)
    } finally {
        // This runs on success and failure alike, so the in-progress flag never stays set after
        // this function returns.
        writeUploading(uploading, false)
    }
}

