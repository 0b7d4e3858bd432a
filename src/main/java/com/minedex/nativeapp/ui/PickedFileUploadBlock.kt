/*
 * Reads the chosen content URI fully into memory and uploads it with the MIME type the resolver
 * reports; read failures are written to err rather than thrown.
 */
package com.minedex.nativeapp.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope

/** 读取所选文件内容并上传，未知类型按二进制流处理 */
internal class PickedFileUploadBlock(
        private val ctx: Context,
        private val uri: Uri,
        private val err: MutableState<String?>,
        private val uploading: MutableState<Boolean>,
        private val fileUrl: MutableState<String>,
        private val durationMs: MutableState<Long?>,
        private val type: MutableState<String>,
        private val width: MutableState<Int?>,
        private val height: MutableState<Int?>,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
            try {
                // getType can return null for unknown content, in which case the generic binary
                // type is used.
                val mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
                // openInputStream can return null; use closes the stream even if reading throws.
                val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                if (bytes == null) {
                    // A null stream is reported as a translated read-failure message, and nothing
                    // is uploaded.
                    err.value = tr("读取文件失败")
                } else {
                    uploadBytes(uploading, fileUrl, durationMs, type, width, height, err, bytes, mime)
                }
            } catch (e: Exception) { err.value = e.message }
        }
    }
