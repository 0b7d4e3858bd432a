/*
 * Compresses a captured bitmap to JPEG in memory and passes the bytes, with the shared upload
 * states, to uploadBytes; it runs as a suspend block and does not use the scope it receives.
 */
package com.minedex.nativeapp.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope

/** 将拍摄的位图压缩为 JPEG 后上传 */
internal class CameraUploadBlock(
        private val bmp: Bitmap,
        private val uploading: MutableState<Boolean>,
        private val fileUrl: MutableState<String>,
        private val durationMs: MutableState<Long?>,
        private val type: MutableState<String>,
        private val width: MutableState<Int?>,
        private val height: MutableState<Int?>,
        private val err: MutableState<String?>,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
            val bos = ByteArrayOutputStream()
            // Quality is 90 out of 100, and the whole encoded image is held in memory before
            // upload.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos)
            // The MIME type is fixed to image/jpeg because the bytes were just encoded as JPEG.
            uploadBytes(
                uploading,
                fileUrl,
                durationMs,
                type,
                width,
                height,
                err,
                bos.toByteArray(),
                "image/jpeg",
            )
        }
    }
