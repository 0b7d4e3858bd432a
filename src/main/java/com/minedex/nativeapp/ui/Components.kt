package com.minedex.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import java.text.SimpleDateFormat
import java.util.Locale

// Theme and shared components of the screens: plain Material 3.
val bgGray = Color(0xFFF4F5F7)
val brandNavy = Color(0xFF1F3A93)
val brandAccent = Color(0xFFE5641E)
val brandBlue = Color(0xFF2F6FED)
val textSub = Color(0xFF6B7280)
val PrimaryGhost = Color(0xFFE8F0FE)
val SurfaceAlt = Color(0xFFF1F2F4)
val BorderColor = Color(0xFFDADDE2)
val TextPrimary = Color(0xFF1F2329)
val TextSecondary = textSub

object MinedexColors {
    val Ink = TextPrimary; val Line = BorderColor; val Muted = textSub; val Muted2 = Color(0xFF9AA0A8)
    val Slate = Color(0xFF475569); val Subtle = Color(0xFFB0B5BC); val Cyan = Color(0xFF0E9FB5); val Red = DangerColor
}

@Composable
fun VcTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = lightColorScheme(primary = brandBlue, secondary = brandAccent, background = bgGray), content = content)

@Composable
fun VcCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Card(modifier, RoundedCornerShape(12.dp), CardDefaults.cardColors(containerColor = Color.White)) { Column(Modifier.padding(14.dp), content = content) }

@Composable
fun VcField(label: String, value: String, onChange: (String) -> Unit, number: Boolean = false, isPassword: Boolean = false) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else if (isPassword) KeyboardType.Password else KeyboardType.Text))

@Composable
fun VcButton(title: String, enabled: Boolean = true, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth(), enabled) { Text(title) }

@Composable
fun Btn(text: String, modifier: Modifier = Modifier, outlined: Boolean = false, onClick: () -> Unit) =
    if (outlined) OutlinedButton(onClick, modifier) { Text(text) } else Button(onClick, modifier) { Text(text) }

@Composable
fun VcHeader(title: String, subtitle: String? = null) = Column(Modifier.fillMaxWidth().background(brandNavy).padding(16.dp)) {
    Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    if (subtitle != null) Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
}

@Composable
fun VcDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) =
    AlertDialog(onDismiss, confirmButton = { TextButton(onDismiss, content = themeCloseButtonLambda) }, dismissButton = themeEmptyLambda,
        title = { Text(title) }, text = { Column(Modifier.verticalScroll(rememberScrollState()), content = content) })

@Composable
fun VcRow(title: String, subtitle: String, action: String? = null, actionColor: Color = brandAccent, onAction: (() -> Unit)? = null) =
    VcCard(if (onAction != null) Modifier.fillMaxWidth().clickable(onClick = onAction) else Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium); Text(subtitle, color = textSub, fontSize = 12.sp) }
            if (action != null) Text(action, color = actionColor, fontSize = 13.sp)
        }
    }

@Composable
fun SectionTitle(title: String, count: String? = null) = Row(Modifier.padding(top = 14.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    if (count != null) { Spacer(Modifier.width(6.dp)); Text(count, color = textSub, fontSize = 12.sp) }
}

@Composable
fun StatCard(label: String, value: String, modifier: Modifier = Modifier) = VcCard(modifier) {
    Text(label, color = textSub, fontSize = 12.sp); Spacer(Modifier.height(4.dp)); Text(value, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun EmptyBox(text: String) = Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text(text, color = textSub, fontSize = 13.sp) }

@Composable
fun Tag(text: String, color: Color) =
    Text(text, Modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp), color = color, fontSize = 11.sp)

/** Cents as yuan with the ¥ sign: 12345 → "¥123.45". */
fun money(cents: Long): String = "¥" + Fmt.fen(cents)

object Fmt {
    /** Cents as yuan without a sign, two decimals. */
    fun fen(cents: Long): String = String.format(Locale.US, "%,.2f", cents / 100.0)
    /** ISO time "2024-05-01T10:20:30…" → "2024-05-01 10:20"; blank → "-". */
    fun datetime(iso: String): String = if (iso.isBlank()) "-" else iso.replace('T', ' ').take(16)
    /** ISO time as 刚刚 / n 分钟前 / n 小时前 / n 天前, else as datetime. */
    fun relative(iso: String): String {
        val t = runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(iso.take(19))!!.time }.getOrNull() ?: return datetime(iso)
        val min = (System.currentTimeMillis() - t) / 60_000
        return when { min < 1 -> tr("刚刚"); min < 60 -> "$min" + tr(" 分钟前"); min < 1440 -> "${min / 60}" + tr(" 小时前"); else -> "${min / 1440}" + tr(" 天前") }
    }
}
