/*
 * Supplies the cells of a home-screen grid widget. Its settings are read once from the intent
 * extras at construction, and its items for one label are reloaded from the database on each data
 * change. When the options button is enabled, position 0 is an options cell and every item shifts
 * down by one, an offset that getCount, getViewAt, getItemId and getItem all apply. Each cell
 * stores its target intent under "intentToLaunch" for the click template to use.
 */
package com.talbeTro.lite.appwidget.tablet

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.ItemTypeDrawable
import com.talbeTro.lite.appwidget.skin.WidgetType
import com.talbeTro.lite.appwidget.skin.ui.AppWidgetOptionsActivity
import com.talbeTro.lite.db.BaseItem
import kotlinx.coroutines.runBlocking

internal class TabletWidgetViewsFactory(
    private val ctxt: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    private val labelId = intent.getLongExtra("labelId", -1)
    private val cellLayout = intent.getIntExtra("cellLayout", 0)
    private val showText = intent.getBooleanExtra("showText", false)
    private val selector = intent.getIntExtra("selector", 0)
    private val textBackground = intent.getIntExtra("text", 0)
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
    private val widgetType = intent.getStringExtra("widgetType")?.let { WidgetType.valueOf(it) }
    private val showOptionsInGrid = intent.getBooleanExtra("showOptionsInGrid", true)
    private var items: List<BaseItem> = emptyList()
    private var count = 0

    override fun onCreate() {}

    override fun onDestroy() {}

    /**
     * runBlocking holds this synchronous callback until the database call returns, so items and
     * count are both replaced before the host asks for views.
     */
    override fun onDataSetChanged(): Unit = runBlocking {
        items = BrileLixApplication.dbHelper.getItems(labelId)
        // One extra slot is reserved for the options cell, so 5 items with the button enabled give
        // a count of 6.
        count = items.size + if (showOptionsInGrid) 1 else 0
    }

    override fun getCount(): Int = count

    override fun getViewAt(position: Int): RemoteViews? {
        val row = RemoteViews(ctxt.packageName, cellLayout)
        val launchIntent: Intent
        if (showOptionsInGrid && position == 0) {
            row.setImageViewResource(R.id.appwidget_image_1, R.drawable.zzz_advancedsettings)
            launchIntent = AppWidgetOptionsActivity.creaWidgetOptionsIntent(ctxt, appWidgetId, widgetType)
            if (showText) row.setTextViewText(R.id.appwidget_text_1, ctxt.getString(R.string.options))
        } else {
            // A null item means the position no longer maps into the current list, and no view is
            // built for it.
            val item = getItem(position) ?: return null
            if (showText) row.setTextViewText(R.id.appwidget_text_1, item.label)
            val drawableResource = ItemTypeDrawable.getDrawableResource(ctxt, item)
            // A resource id of 0 means the item has no packaged drawable, so its image is loaded
            // from a URI instead.
            if (drawableResource != 0) {
                row.setImageViewResource(R.id.appwidget_image_1, drawableResource)
            } else {
                row.setImageViewUri(R.id.appwidget_image_1, ItemTypeDrawable.getDrawableUri(item))
            }
            launchIntent = ItemType.getType(item).createIntent(ctxt, item, "tabletWidget")
        }

        // These backgrounds are drawable ids resolved by the drawer from skin names, and they may
        // be 0 if a name matched nothing.
        if (showText) row.setInt(R.id.appwidget_text_1, "setBackgroundResource", textBackground)
        row.setInt(R.id.appwidget_image_1, "setBackgroundResource", selector)

        // Set up fill-intent which is used to fill in the pending intent template
        // set on the collection view.
        val fillInIntent = Intent().apply {
            putExtra("intentToLaunch", launchIntent)
        }
        // Both the cell root and its image get the same fill-in, so a click on either launches the
        // same intent.
        row.setOnClickFillInIntent(R.id.widget_1, fillInIntent)
        row.setOnClickFillInIntent(R.id.appwidget_image_1, fillInIntent)
        return row
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(ctxt.packageName, R.layout.widget_list_loading)
    }

    override fun getViewTypeCount(): Int = 1

    override fun getItemId(position: Int): Long {
        if (showOptionsInGrid && position == 0) {
            // The options cell and a missing item get the fixed ids -567 and -577, which stay
            // separate from real item ids while hasStableIds reports true.
            return -567
        }
        return getItem(position)?.id ?: -577
    }

    private fun getItem(position: Int): BaseItem? {
        // With the options cell shown, position 3 reads items[2]. Position 0 would read index -1
        // and yield null, but callers handle position 0 before reaching here.
        return items.getOrNull(position - if (showOptionsInGrid) 1 else 0)
    }

    override fun hasStableIds(): Boolean {
        return true
    }

}
