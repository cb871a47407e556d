/*
 * Points a widget's grid at TabletWidgetService through an intent whose extras carry every setting
 * the views factory reads. It also installs a click template that opens LaunchIntentActivity.
 * getCellLayout turns the chosen layout option into a cell resource. Layout, text and selector
 * settings, plus the intent's own URI form, are folded into its data, so that intents differing
 * only in these values do not compare as equal.
 */
package com.talbeTro.lite.appwidget.tablet

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.talbeTro.R
import com.talbeTro.lite.appwidget.WidgetDrawer
import com.talbeTro.lite.appwidget.WidgetLayout
import com.talbeTro.lite.appwidget.WidgetOptions
import com.talbeTro.lite.appwidget.skin.WidgetConfig
import com.talbeTro.lite.appwidget.skin.WidgetType
import com.talbeTro.lite.shortcut.LaunchIntentActivity

internal class WidgetDrawerHoneyComb(context: Context, widgetOptions: WidgetOptions)
    : WidgetDrawer(context, widgetOptions) {

    /**
     * A null layout, or any option not listed, falls back to the normal cell layout.
     */
    private fun getCellLayout(): Int {
        return widgetOptions.layout?.let {
            when (it) {
                WidgetLayout.TINY_ICON -> R.layout.widget_list_element_tiny
                WidgetLayout.SMALL_ICON -> R.layout.widget_list_element_small
                WidgetLayout.TEXT_BIG_ICON -> R.layout.widget_list_element_big_text
                WidgetLayout.TEXT_TINY_ICON -> R.layout.widget_list_element_tiny_text
                WidgetLayout.TEXT_NORMAL_ICON -> R.layout.widget_list_element_normal_text
                WidgetLayout.TEXT_SMALL_ICON -> R.layout.widget_list_element_small_text
                WidgetLayout.BIG_ICON -> R.layout.widget_list_element_big
                else -> null
            }
        } ?: R.layout.widget_list_element_normal
    }

    override suspend fun updateBody(views: RemoteViews, appWidgetId: Int, labelId: Long?, widgetType: WidgetType, config: WidgetConfig) {
        val intent = Intent(context, TabletWidgetService::class.java)
        val cellLayout = getCellLayout()
        val selector = config.selector
        val text = config.backgroundTextColor
        // getIdentifier returns 0 when no drawable has that name, and the factory then applies 0
        // as the background resource.
        intent.putExtra("selector", context.resources.getIdentifier(selector, "drawable", context.packageName))
        intent.putExtra("text", context.resources.getIdentifier(text, "drawable", context.packageName))

        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.putExtra("curTime", System.currentTimeMillis())
        intent.putExtra("labelId", labelId)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        intent.putExtra("widgetType", widgetType.name)
        intent.putExtra("showText", widgetOptions.isShowTextOption)
        // Only an optionsButton value of 1 turns on the options cell.
        val showOptionsInGrid = widgetOptions.optionsButton == 1
        intent.putExtra("showOptionsInGrid", showOptionsInGrid)
        // The data is built after most extras are added, so toUri includes them. This covers
        // curTime, which makes the URI differ on every update.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME) + "layout" + cellLayout +
                "showText" + widgetOptions.isShowTextOption + selector +
                text + "showOptionsInGrid" + showOptionsInGrid)

        intent.putExtra("cellLayout", cellLayout)
        // FLAG_MUTABLE lets each cell's fill-in intent add its "intentToLaunch" extra when
        // clicked. FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        views.setPendingIntentTemplate(R.id.widget_grid, PendingIntent.getActivity(
                context, 0,
                Intent(context, LaunchIntentActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        // The host binds the service with this intent, and the service builds the views factory
        // from it.
        views.setRemoteAdapter(appWidgetId, R.id.widget_grid, intent)
    }

    override fun initWidgetOptions(widgetOptions: WidgetOptions) {

    }
}
