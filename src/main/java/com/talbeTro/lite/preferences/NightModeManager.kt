package com.talbeTro.lite.preferences

import android.graphics.Color
import android.preference.PreferenceManager
import android.view.View

/**
 * Gives a screen the background of the chosen theme: black when "useBlackTheme" is set, else white.
 */
object NightModeManager {

    fun setBackground(view: View) {
        val black = PreferenceManager.getDefaultSharedPreferences(view.context).getBoolean("useBlackTheme", false)
        view.setBackgroundColor(if (black) Color.BLACK else Color.WHITE)
    }
}
