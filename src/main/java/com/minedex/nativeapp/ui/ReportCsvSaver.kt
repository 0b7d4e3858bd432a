/*
 * Downloads a CSV report for the range Api.dateRange(7) returns and writes its bytes to a document
 * Uri. exportCsvTo lets failures propagate to its caller. saveReport reads the kind from csvType,
 * holds exporting true while it works and shows any error message as a Toast.
 */
package com.minedex.nativeapp.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api

/**
 * 下载最近 7 天的 kind 报表 CSV 并写入用户选的文件（SAF Uri）；失败时抛出，由调用方提示。
 */
internal suspend fun exportCsvTo(ctx: Context, uri: Uri, kind: String) {
    val (from, to) = Api.dateRange(7)
    val bytes = Api.downloadCsv(kind, from, to)
    // If the resolver returns no stream, nothing is written and no error is raised; use closes the
    // stream even when write throws.
    ctx.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
}

/**
 * 下载最近 7 天的报表 CSV 并写入用户选的文件（SAF Uri）。
 */
internal suspend fun saveReport(ctx: Context, uri: Uri, exporting: MutableState<Boolean>, csvType: MutableState<String>) {
    exporting.value = true
    try {
        val (from, to) = Api.dateRange(7)
        val bytes = Api.downloadCsv(csvType.value, from, to)
        ctx.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
    } catch (e: Exception) {
        // 导出失败时提示（与报表页相同的 Toast）
        Toast.makeText(ctx, e.message, Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared in finally, so it resets after both success and failure.
        exporting.value = false
    }
}
