/*
 * Submits a new creative from form state by launching a coroutine on the given scope, calling
 * Api.createCreative, requesting a transcode for VIDEO creatives, then calling onCreated; busy and
 * err report progress and failure.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 创建素材；视频素材随后请求转码，转码失败不影响创建结果 */
internal class CreateSubmitAction(
        private val scope: CoroutineScope,
        private val onCreated: () -> Unit,
        private val busy: MutableState<Boolean>,
        private val err: MutableState<String?>,
        private val campaignId: MutableState<Long?>,
        private val name: MutableState<String>,
        private val type: MutableState<String>,
        private val fileUrl: MutableState<String>,
        private val width: MutableState<Int?>,
        private val height: MutableState<Int?>,
        private val durationMs: MutableState<Long?>,
    ) : () -> Unit {
        override fun invoke() {
            scope.launch {
                busy.value = true
                err.value = null
                try {
                    // campaignId must already be set, because a null value throws
                    // NullPointerException, which the catch below turns into the error message;
                    // the name is trimmed and the last argument is null.
                    val r = Api.createCreative(
                        campaignId.value!!,
                        name.value.trim(),
                        type.value,
                        fileUrl.value,
                        width.value,
                        height.value,
                        durationMs.value,
                        null,
                    )
                    // A transcode is requested only for VIDEO creatives and only when the create
                    // call returned a result.
                    if (type.value == "VIDEO" && r != null) {
                        val id = r.optLong("id")
                        // runCatching swallows any transcode failure, so a created video still
                        // reaches onCreated.
                        runCatching { Api.transcode(id) }
                    }
                    onCreated()
                } catch (e: Exception) {
                    err.value = e.message
                } finally {
                    // Runs after success and after a thrown exception alike, so busy is cleared in
                    // both cases.
                    busy.value = false
                }
            }
        }
    }
