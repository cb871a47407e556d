package com.talbeTro.lite.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.appwidget.skin.WidgetType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Draws the widgets of labels from their saved options. The drawing runs on the main thread.
 */
object WidgetUpdater {

    const val TAG = "WidgetUpdater"

    private val scope = MainScope()

    /**
     * Redraws the widgets whose label holds one of the items ids of this type, and for labels
     * (type 3) the widgets of those labels themselves; every widget when allWidgets. newWidget
     * saves the options again.
     */
    @JvmStatic
    fun updateAppWidgetOfItem(context: Context, ids: Array<Long>, type: Short, allWidgets: Boolean, newWidget: Boolean) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, LabelWidgetProvider::class.java))
        for (appWidgetId in widgetIds) {
            val options = WidgetOptions.load(context, appWidgetId) ?: continue
            val labelId = options.label ?: continue
            if (allWidgets || (type == 3.toShort() && labelId in ids)
                || BrileLixApplication.dbHelper.getItems(labelId).any { it.type == type && it.id in ids }) {
                updateAppWidget(context, appWidgetManager, appWidgetId, options, newWidget)
            }
        }
    }

    /** Draws one widget from its saved options; a widget never configured is left as it is. */
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        WidgetOptions.load(context, appWidgetId)?.let {
            updateAppWidget(context, appWidgetManager, appWidgetId, it, false)
        }
    }

    /** Draws one widget with these options, and saves them when newWidget. */
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
                        options: WidgetOptions, newWidget: Boolean) {
        val appContext = context.applicationContext
        scope.launch {
            WidgetDrawer.create(appContext, options)
                .updateAppWidget(appWidgetManager, appWidgetId, options.label, WidgetType.GRID, newWidget)
        }
    }
}
