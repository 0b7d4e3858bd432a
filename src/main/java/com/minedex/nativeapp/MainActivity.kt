/*
 * Entry activity: it initializes Api with this context before composing, then renders AppRoot
 * inside VcTheme.
 */
package com.minedex.nativeapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.ui.VcTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        setContent { VcTheme { AppRoot() } }
    }
}
