package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONObject

// ============================================================================
// creative
// ============================================================================
// ---------- creative ----------
@Composable
private fun CreativesTab() {
    val loading = remember { mutableStateOf(true) }
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val err = remember { mutableStateOf<String?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Sets the spinner and clears the old error before fetching. The finally block turns the
    // spinner off on success and on every failure, so it can never stay stuck on.
    suspend fun reload() {
        loading.value = true; err.value = null
        try { rows.value = DeliveryClient.listCreatives().items }
        catch (e: DeliveryApiException) { err.value = e.message }
        catch (e: Throwable) { err.value = e.message ?: e.toString() }
        finally { loading.value = false }
    }
    // Keyed on Unit, so the first load runs once when the tab enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 14.dp)) {
            VcButton(tr("+ 新建素材（相机 / 相册 / 视频）")) { setShowCreate(showCreate, true) }
            Spacer(Modifier.height(8.dp))
        }

        when {
            isLoading(loading) -> Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
                Spacer(Modifier.height(30.dp)); CircularProgressIndicator()
            }
            // Order matters: loading hides the error and rows, and an error hides any rows from an
            // earlier load.
            creativesError(err) != null -> EmptyBox(creativesError(err)!!)
            creativesRows(rows).isEmpty() -> EmptyBox(tr("还没有素材"))
            else -> LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val list = creativesRows(rows)
                items(list) { c ->
                    val meta = c.optJSONObject("metadata_json")
                    val thumb = meta?.let { DeliveryClient.coverImageSrc(it) }
                    // Any source_type other than "video", including a missing one, is shown as an
                    // image.
                    val srcType = c.optString("source_type", "image")
                    val max = c.optInt("max_slots")
                    // Used only when metadata yields no title. For example, a video with max_slots
                    // 3 gives "视频 ×3", and an image with max_slots 1 gives "图片 ×1".
                    val title = meta?.let { DeliveryClient.creativeTitle(it) }
                        ?: if (srcType == "video") (if (max > 1) "视频 ×$max" else "视频")
                        else (if (max > 1) "图集 ×$max" else "图片 ×$max")
                    val noImg = tr("无图片")
                    VcCard(modifier = Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                AsyncImage(thumb, size = 48.dp, placeholder = if (srcType == "video") "🎥" else "🖼")
                            }
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                    Spacer(Modifier.width(6.dp))
                                    Tag(if (srcType == "video") "🎥 视频" else "🖼 图片",
                                        if (srcType == "video") VecColors.red else VecColors.muted)
                                }
                                Spacer(Modifier.height(2.dp))
                                // Shows the cover source itself, or the "no image" label when
                                // there is none.
                                Text("${DeliveryClient.creativeGroupLabel(c)} · ${thumb ?: noImg}",
                                    fontSize = 11.sp, color = VecColors.muted)
                            }
                        }
                    }
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    if (isShowingCreate(showCreate)) {
        CreateCreativeDialog(
            onDismiss = { setShowCreate(showCreate, false) },
            onConfirm = { setShowCreate(showCreate, false); scope.launch { reload() } }
        )
    }
}
