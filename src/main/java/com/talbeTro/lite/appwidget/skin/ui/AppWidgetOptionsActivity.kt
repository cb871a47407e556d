package com.talbeTro.lite.appwidget.skin.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.appwidget.WidgetLayout
import com.talbeTro.lite.appwidget.WidgetOptions
import com.talbeTro.lite.appwidget.WidgetUpdater
import com.talbeTro.lite.appwidget.skin.WidgetType
import com.talbeTro.lite.filter.Filter

/**
 * The options of a widget: label, skin, cells, item names, and a button or a grid cell for these
 * options. It also sets up a new widget (the provider's configure activity): OK draws the widget
 * and saves the options; leaving without OK cancels a new widget.
 */
class AppWidgetOptionsActivity : AppCompatActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private val labelIds = ArrayList<Long>()
    private lateinit var skins: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setTitle(R.string.widget_options_title)
        setContentView(R.layout.app_widget_options)

        val labelNames = ArrayList<String>()
        BrileLixApplication.dbHelper.getLabelCursor(Filter.DEFAULT).use {
            while (it.moveToNext()) {
                labelIds.add(it.getLong(0))
                labelNames.add(it.getString(1) ?: "")
            }
        }
        // a device lists the skin folders, Robolectric the files under them
        skins = assets.list("skins")?.map { it.substringBefore('/') }?.distinct()?.sorted() ?: emptyList()
        spinner(R.id.widget_label).adapter = adapter(labelNames)
        spinner(R.id.widget_skin).adapter = adapter(skins)

        val options = WidgetOptions.load(this, appWidgetId) ?: WidgetOptions(skinName = "default")
        spinner(R.id.widget_label).setSelection(labelIds.indexOf(options.label).coerceAtLeast(0))
        spinner(R.id.widget_skin).setSelection(skins.indexOf(options.skinName).coerceAtLeast(0))
        spinner(R.id.widget_layout).setSelection((options.layout ?: WidgetLayout.NORMAL_ICON).ordinal)
        spinner(R.id.widget_options_place).setSelection(options.optionsButton)
        findViewById<CheckBox>(R.id.widget_show_text).isChecked = options.isShowTextOption
        findViewById<android.view.View>(R.id.widget_ok).setOnClickListener { save() }
    }

    private fun spinner(id: Int) = findViewById<Spinner>(id)

    private fun adapter(items: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    private fun save() {
        val options = WidgetOptions(
            labelIds.getOrNull(spinner(R.id.widget_label).selectedItemPosition),
            skins.getOrNull(spinner(R.id.widget_skin).selectedItemPosition),
            findViewById<CheckBox>(R.id.widget_show_text).isChecked,
            spinner(R.id.widget_options_place).selectedItemPosition,
            WidgetLayout.values()[spinner(R.id.widget_layout).selectedItemPosition])
        WidgetUpdater.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId, options, true)
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finish()
    }

    companion object {

        /** Opens the options of the widget (there is one widget type, so the type is not passed on). */
        @JvmStatic
        fun creaWidgetOptionsIntent(context: Context, appWidgetId: Int, widgetType: WidgetType?): Intent =
            Intent(context, AppWidgetOptionsActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        /** The same, for the widget's options button; one per widget. */
        @JvmStatic
        fun creaWidgetOptionsPendingIntent(context: Context, appWidgetId: Int, widgetType: WidgetType): PendingIntent =
            PendingIntent.getActivity(context, appWidgetId, creaWidgetOptionsIntent(context, appWidgetId, widgetType),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
