/*
 * Opens the file picker for any MIME type, and does nothing while an upload is running.
 */
package com.minedex.nativeapp.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 上传进行中时不再打开文件选择器 */
internal class LaunchPickerAction(
    private val picker: ManagedActivityResultLauncher<String, Uri?>, private val uploading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!uploading.value) picker.launch("*/*")
    }
}
