package com.talbeTro.lite.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * The home-screen widget of a label. A new one is set up by AppWidgetOptionsActivity; each update
 * redraws the widgets from their saved options.
 */
class LabelWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            WidgetUpdater.updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
