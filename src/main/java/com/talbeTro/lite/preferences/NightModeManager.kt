package com.talbeTro.lite.preferences

import android.graphics.Color
import android.view.View

/**
 * Gives a screen the background of the app's light theme, on which its texts are readable. The
 * black theme ("useBlackTheme") recolours only the home, whose texts it turns white.
 */
object NightModeManager {

    fun setBackground(view: View) {
        view.setBackgroundColor(Color.WHITE)
    }
}
