package com.talbeTro.lite.appwidget.skin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject
import java.io.IOException

/**
 * Reads the skins shipped in assets/skins: <skin>/<widget type>.json is a skin's config and
 * <skin>/button.png its options button, if it has one. The skin "default" is every type's default.
 */
object SkinLoader {

    private const val DEFAULT_SKIN = "default"

    /** The config of the skin for the widget type, or null when there is none. */
    fun loadConfig(context: Context, widgetType: WidgetType, skinName: String?): WidgetConfig? {
        if (skinName.isNullOrEmpty()) {
            return null
        }
        return try {
            val json = context.assets.open("skins/$skinName/${widgetType.name}.json")
                .bufferedReader().use { it.readText() }
            WidgetConfig(JSONObject(json), widgetType, skinName, true)
        } catch (e: IOException) {
            null
        }
    }

    fun loadDefaultConfig(context: Context, widgetType: WidgetType): WidgetConfig? =
        loadConfig(context, widgetType, DEFAULT_SKIN)

    /** The skin's options button, or null when the skin has none. */
    fun loadButtonBitmap(context: Context, skinName: String?, config: WidgetConfig, assetSkin: Boolean): Bitmap? {
        if (!assetSkin || skinName.isNullOrEmpty()) {
            return null
        }
        return try {
            context.assets.open("skins/$skinName/button.png").use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
