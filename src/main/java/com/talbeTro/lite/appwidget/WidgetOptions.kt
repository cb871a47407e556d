package com.talbeTro.lite.appwidget

import android.content.Context

/**
 * What a widget shows and how: its label, skin, cells, item names and the place of its options
 * (0 a button by the title, 1 a cell in the grid). Saved per appWidgetId.
 */
class WidgetOptions(
    var label: Long? = null,
    var skinName: String? = null,
    var isShowTextOption: Boolean = false,
    var optionsButton: Int = 0,
    var layout: WidgetLayout? = null
) {

    fun save(context: Context, appWidgetId: Int) {
        val editor = prefs(context).edit()
        label?.let { editor.putLong(key(appWidgetId, "label"), it) } ?: editor.remove(key(appWidgetId, "label"))
        editor.putString(key(appWidgetId, "skin"), skinName)
            .putBoolean(key(appWidgetId, "showText"), isShowTextOption)
            .putInt(key(appWidgetId, "optionsButton"), optionsButton)
            .putString(key(appWidgetId, "layout"), layout?.name)
            .apply()
    }

    companion object {

        private fun prefs(context: Context) = context.getSharedPreferences("widget_options", Context.MODE_PRIVATE)

        private fun key(appWidgetId: Int, name: String) = "${appWidgetId}_$name"

        /** The options saved for the widget, or null when it was never configured. */
        fun load(context: Context, appWidgetId: Int): WidgetOptions? {
            val prefs = prefs(context)
            if (!prefs.contains(key(appWidgetId, "optionsButton"))) {
                return null
            }
            return WidgetOptions(
                if (prefs.contains(key(appWidgetId, "label"))) prefs.getLong(key(appWidgetId, "label"), -1) else null,
                prefs.getString(key(appWidgetId, "skin"), null),
                prefs.getBoolean(key(appWidgetId, "showText"), false),
                prefs.getInt(key(appWidgetId, "optionsButton"), 0),
                prefs.getString(key(appWidgetId, "layout"), null)?.let { WidgetLayout.valueOf(it) })
        }
    }
}
