package com.talbeTro.lite.shortcut

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talbeTro.lite.utils.ResolutionUtils2

/**
 * Started by a widget's cell: launches the cell's "intentToLaunch" from where the cell is on the
 * screen, then closes.
 */
class LaunchIntentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getParcelableExtra<Intent>("intentToLaunch")?.let {
            ResolutionUtils2().populateSourceBounds(intent, it)
            startActivity(it)
        }
        finish()
    }
}
