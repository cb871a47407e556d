/*
 * Builds the RemoteViews for one home-screen widget and hands them to AppWidgetManager.
 * updateAppWidget loads the skin config, falling back to the default one, and picks a layout from
 * the widget type and options. It then applies the background, the title, the subclass-drawn body,
 * the margins and the options button, in that order. The background is either a parsed color,
 * drawn as colored views plus two small rounded-corner bitmaps, or a bundled drawable looked up by
 * name. Every size coming from the skin is in dp and is turned into pixels with the screen density
 * captured at construction.
 */
package com.talbeTro.lite.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import com.talbeTro.R
import com.talbeTro.lite.appwidget.skin.SkinLoader
import com.talbeTro.lite.appwidget.skin.WidgetConfig
import com.talbeTro.lite.appwidget.skin.WidgetType
import com.talbeTro.lite.appwidget.skin.ui.AppWidgetOptionsActivity
import com.talbeTro.lite.appwidget.tablet.WidgetDrawerHoneyComb
import com.talbeTro.lite.db.DatabaseHelperBasic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Subclasses draw only the body through updateBody. This base class owns skin loading, the frame,
 * the title and the options button around it.
 */
abstract class WidgetDrawer(val context: Context, val widgetOptions: WidgetOptions) : KoinComponent {

    /**
     * Read once in init. Every dp value from the skin is multiplied by it, so a 16 dp button at
     * density 2.0 becomes 32 px.
     */
    private val density: Float

    /**
     * Injected lazily through Koin. Here it only supplies the label name, but it is protected so
     * subclasses can query it too.
     */
    protected val dbHelper : DatabaseHelperBasic by inject()

    init {
        density = context.resources.displayMetrics.density
    }

    /**
     * Called first in updateAppWidget, before skinName and the layout are read, so an override can
     * change the options that decide both. The base version does nothing.
     */
    protected open fun initWidgetOptions(widgetOptions: WidgetOptions) {

    }

    /**
     * Because the toast switches to Dispatchers.Main, callers may run this off the main thread. If
     * labelId is null, the title and body are skipped but the background and button are still
     * drawn.
     */
    suspend fun updateAppWidget(
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        labelId: Long?,
        widgetTypeDef: WidgetType,
        newWidget: Boolean
    ) {

        initWidgetOptions(widgetOptions)
        val skinName = widgetOptions.skinName
        val widgetType = checkWidgetType(widgetTypeDef)
        var config = SkinLoader.loadConfig(context, widgetType, skinName)
        // The fallback is silent when no skin name was set. The toast appears only when a
        // non-empty name failed to load.
        if (config == null) {
            config = SkinLoader.loadDefaultConfig(context, widgetType)
            if (skinName != null  &&  skinName.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.Skin_config_not_found, Toast.LENGTH_LONG).show()
                }
            }
        }

        // Get the layout for the App Widget
        val views = RemoteViews(context.packageName, getRemoteViewLayout(widgetType))

        // backgrounds
        setBackground(views, config!!)

        // Without a label, the title and body views keep whatever the layout defines.
        if (labelId != null) {
            updateTitle(views, labelId, config)
            updateBody(views, appWidgetId, labelId, widgetType, config)
        }

        drawOptionButton(config, views)


        // Se clicco sull'icona, apro la pagina del widget
        views.setOnClickPendingIntent(R.id.optionsButton,
            AppWidgetOptionsActivity.creaWidgetOptionsPendingIntent(context, appWidgetId, widgetType)
            )

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // Options are persisted only for a newly added widget, and only after the views have been
        // pushed.
        if (newWidget) {
            widgetOptions.save(context, appWidgetId)
        }
        Log.d("FO_skin", "updateAppWidget " + appWidgetId)
    }

    private fun checkWidgetType(widgetType: WidgetType): WidgetType {
        return widgetType
    }

    /**
     * At the call site labelId is always non-null, even though the parameter is nullable; config
     * is the same one used for the frame.
     */
    protected abstract suspend fun updateBody(
        views: RemoteViews,
        appWidgetId: Int,
        labelId: Long?,
        widgetType: WidgetType,
        config: WidgetConfig
    )

    private fun getRemoteViewLayout(widgetType: WidgetType): Int =
        widgetType.getLayout(widgetOptions)

    private fun updateTitle(views: RemoteViews, labelId: Long, config: WidgetConfig) {
        // A hidden title is set to GONE, which also skips the database lookup for the label name.
        if (config.isHideTitle) {
            // hide title
            views.setViewVisibility(R.id.label_title, View.GONE)
        } else {
            // The font size defaults to 13 when the skin gives none. A blank color falls back to
            // white.
            views.setViewVisibility(R.id.label_title, View.VISIBLE)
            // title font size
            views.setFloat(R.id.label_title, "setTextSize", config.titleFontSize ?: 13f)
            // title color
            val titleColor = config.titleFontColor
            // A non-blank but unparsable color makes parseColor return null. No setTextColor call
            // is made then, so the layout's color stays.
            if (titleColor != null  &&  titleColor.trim().length > 0) {
                val color = parseColor(titleColor, null)
                if (color != null) views.setInt(R.id.label_title, "setTextColor", color)
            } else {
                views.setInt(R.id.label_title, "setTextColor", Color.WHITE)
            }

            // set title content
            val labelName = runBlocking { dbHelper.getLabelName(labelId) }
            // labelName was read synchronously through runBlocking just above, so the calling
            // thread waits for the database.
            Log.d(WidgetUpdater.TAG,
                    "-- aggiorno widget " + labelName + " - " + config.widgetType)
            views.setTextViewText(R.id.label_title, labelName)
        }
    }

    /**
     * A missing '#' is prepended, so "FF0000" becomes "#FF0000", which is red. A null or empty
     * string returns defaultValue. A string the platform rejects shows a toast and also returns
     * defaultValue.
     */
    protected fun parseColor(colorString: String?, defaultValue: Int?): Int? {
        if (colorString != null  &&  colorString.isNotEmpty()) {
            val fullColor = if (colorString.startsWith("#")) colorString else "#$colorString"
            try {
                return Color.parseColor(fullColor)
            } catch (e: IllegalArgumentException) {
                Toast.makeText(context, "Unable to parse text color $fullColor", Toast.LENGTH_LONG).show()
                return defaultValue
            }
        } else {
            return defaultValue
        }
    }

    /**
     * The title and icon margins are set here whether or not the button is shown. A null margin
     * leaves that spacer view as the layout sized it.
     */
    private fun drawOptionButton(config: WidgetConfig, views: RemoteViews) {

        // Margins
        setWidth(config.titleMarginLeft, R.id.titleMarginLeft, views)
        setHeight(config.titleMarginTop, R.id.titleMarginTop, views)
        setWidth(config.iconsMarginLeft, R.id.iconsMarginLeft, views)
        setWidth(config.iconsMarginRight, R.id.iconsMarginRight, views)

        // isShowTextOption picks between the text and no-text margin sets, separately for the
        // portrait and landscape spacer views.
        setHeight(if (widgetOptions.isShowTextOption) config.iconsMarginTop else config.iconsMarginTopNoText, R.id.iconsMarginTop, views)
        setHeight(if (widgetOptions.isShowTextOption) config.iconsMarginTopLand else config.iconsMarginTopNoTextLand, R.id.iconsMarginTop_land, views)

        // The button is shown only when the skin allows it and the optionsButton option is 0. Any
        // other value hides it.
        if (config.isShowButton  &&  widgetOptions.optionsButton == 0) {
            views.setViewVisibility(R.id.optionsButton, View.VISIBLE)

            // Margins
            setWidth(config.buttonMarginRight, R.id.optionMarginRight, views)
            setHeight(config.buttonMarginTop, R.id.optionMarginTop, views)

            // Writing true == assetSkin treats a null flag as false. A null bitmap falls back to
            // the bundled configure drawable.
            val options: Bitmap? = SkinLoader.loadButtonBitmap(context, config.skinName, config, true == config.assetSkin)
            if (options != null) {
                views.setImageViewBitmap(R.id.optionsButton, options)
            } else {
                views.setImageViewResource(R.id.optionsButton, R.drawable.zzz_configure_small)
            }
            setImageSize(views, config.buttonWidth, config.buttonHeight)
        } else {
            views.setViewVisibility(R.id.optionsButton, View.GONE)
        }
    }

    /**
     * A parsable backgroundColor takes priority over backgroundResource. title_theme is visible
     * only in the color case.
     */
    private fun setBackground(views: RemoteViews, config: WidgetConfig) {
        val backgroundColor = parseColor(config.backgroundColor, null)

        // select background
        views.setViewVisibility(R.id.title_theme, if (backgroundColor != null) View.VISIBLE else View.GONE)


        if (backgroundColor != null) {
            setBackgroundColor(views, config, backgroundColor)
        } else {
            val backgroundResource = config.backgroundResource
            if (backgroundResource != null) {
                setBackgroundResource(views, config, backgroundResource)
            } else {
                // With neither a color nor a resource, the background image is cleared with
                // resource id 0.
                views.setImageViewResource(R.id.widget_background, 0)
            }
        }
    }

    /**
     * The title strip uses the same name plus a suffix, so "zzz_widget_blue" becomes
     * "zzz_widget_blue_title_scrollable". It is cleared when the title is hidden.
     */
    private fun setBackgroundResource(views: RemoteViews, config: WidgetConfig, backgroundResource: String) {
        setImageViewResource(views, R.id.widget_background, backgroundResource)
        if (!config.isHideTitle) {
            setImageViewResource(views, R.id.title_background, backgroundResource + "_title_scrollable")
        } else {
            views.setImageViewResource(R.id.title_background, 0)
        }
    }

    /**
     * A missing or unparsable border color defaults to 0, which is fully transparent.
     */
    private fun setBackgroundColor(views: RemoteViews, config: WidgetConfig, backgroundColor: Int?) {
        val borderColor = parseColor(config.borderColor, 0)

        // The border is 2 dp wide, so at density 3 the stroke is 6 px.
        val rdWidth = 2 * density

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.color = backgroundColor!!
        paint.style = Paint.Style.FILL

        //bordo
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = borderColor!!
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = rdWidth

        // Only one of the two title-area theme views is visible, and whichever it is takes the
        // border color.
        if (config.isHideTitle) {
            views.setViewVisibility(R.id.no_title_background_theme, View.VISIBLE)
            views.setViewVisibility(R.id.title_background_theme, View.GONE)
            views.setInt(R.id.no_title_background_theme, "setBackgroundColor", borderColor)
        } else {
            views.setViewVisibility(R.id.no_title_background_theme, View.GONE)
            views.setViewVisibility(R.id.title_background_theme, View.VISIBLE)
            views.setInt(R.id.title_background_theme, "setBackgroundColor", borderColor)
        }
        views.setInt(R.id.widget_background_theme, "setBackgroundColor", backgroundColor)
        views.setInt(R.id.widget_background_theme_bottom_2, "setBackgroundColor", backgroundColor)
        views.setInt(R.id.widget_background_theme_left, "setBackgroundColor", borderColor)
        views.setInt(R.id.widget_background_theme_right, "setBackgroundColor", borderColor)
        // The fill views take the background color, and the left, right and bottom strips form the
        // border.
        views.setInt(R.id.widget_background_theme_bottom, "setBackgroundColor", borderColor)

        // rounded bottom corners
        views.setImageViewBitmap(R.id.widget_background_theme_lb,
                createCornerBitmap(rdWidth, borderPaint, paint, 6 * density))
        // Both corner bitmaps are 6 dp squares: the bottom-left one is set just above, the
        // bottom-right one here.
        views.setImageViewBitmap(R.id.widget_background_theme_rb,
                createCornerBitmapRight(rdWidth, borderPaint, paint, 6 * density))

        // The drawable backgrounds are cleared so only the colored views show.
        views.setImageViewResource(R.id.title_background, 0)

        views.setImageViewResource(R.id.widget_background, 0)
    }

    /**
     * Paint on bitmap
     * @param rdWidth
     * @param borderPaint
     * @param paint
     * @param cpush
     * @return
     */
    private fun createCornerBitmap(rdWidth: Float, borderPaint: Paint, paint: Paint, cpush: Float): Bitmap {
        // The side is truncated to whole pixels, so 6 dp at density 1.5 gives 9 px. At density 2
        // (cpush 12, rdWidth 4), the fill wedge rect is (4,-8,20,8), a radius-8 circle centred on
        // the bitmap's top-right corner; drawing from 90 to 180 degrees keeps its bottom-left
        // quarter.
        val output = Bitmap.createBitmap(cpush.toInt(), cpush.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        var rect = RectF(rdWidth / 2, -(cpush - rdWidth/2), (rdWidth + 2 * (cpush - rdWidth/2)), (cpush - rdWidth / 2))
        // The stroke arc uses a rect inset by half the stroke, (2,-10,24,10) in that example, so
        // the outline sits just outside the filled wedge.
        canvas.drawArc(rect, 90f, 90f, false, borderPaint)

        rect = RectF(rdWidth, -(cpush - rdWidth), (rdWidth + 2 * (cpush - rdWidth)), (cpush - rdWidth))
        canvas.drawArc(rect, 90f, 90f, true, paint)

        return output
    }

    private fun createCornerBitmapRight(rdWidth: Float, borderPaint: Paint, paint: Paint, cpush: Float): Bitmap {
        val output = Bitmap.createBitmap(cpush.toInt(), cpush.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // This is the mirror image: the circles are centred on the top-left corner and drawn from
        // 0 to 90 degrees, the bottom-right quarter. At density 2 the stroke rect is
        // (-10,-10,10,10) and the fill rect is (-8,-8,8,8).
        var rect = RectF(-(cpush - rdWidth/2), -(cpush - rdWidth/2), (cpush - rdWidth/2), (cpush - rdWidth/2))
        canvas.drawArc(rect, 0f, 90f, false, borderPaint)

        rect = RectF(-(cpush - rdWidth), -(cpush - rdWidth), (cpush - rdWidth), (cpush - rdWidth))
        canvas.drawArc(rect, 0f, 90f, true, paint)

        return output
    }

    /**
     * Select the background drawable by its name
     * @param views
     * @param id
     * @param backgroundResource
     */
    private fun setImageViewResource(views: RemoteViews, id: Int, backgroundResource: String) {
        // Names must match exactly. Any other name maps to 0, which clears the image.
        val resource : Int = when (backgroundResource) {
                "zzz_widget_dark_title_scrollable" -> R.drawable.zzz_widget_dark_title_scrollable
                "zzz_widget_blue" -> R.drawable.zzz_widget_blue
                "zzz_widget_dark" -> R.drawable.zzz_widget_dark
                "zzz_widget_dark_title" -> R.drawable.zzz_widget_dark_title
                "zzz_widget_simple_title" -> R.drawable.zzz_widget_simple_title
                "zzz_widget_orange" -> R.drawable.zzz_widget_orange
                "zzz_widget_simple" -> R.drawable.zzz_widget_simple
                "zzz_widget_simple_title_scrollable" -> R.drawable.zzz_widget_simple_title_scrollable
                "zzz_widget_default" -> R.drawable.zzz_widget_default
                "zzz_widget_blue_title_scrollable" -> R.drawable.zzz_widget_blue_title_scrollable
                "zzz_widget_default_title_scrollable" -> R.drawable.zzz_widget_default_title_scrollable
                "zzz_widget_orange_title_scrollable" -> R.drawable.zzz_widget_orange_title_scrollable
                "zzz_widget_blue_title" -> R.drawable.zzz_widget_blue_title
                "zzz_widget_default_title" -> R.drawable.zzz_widget_default_title
                "zzz_widget_orange_title" -> R.drawable.zzz_widget_orange_title
                else -> 0
            }
        views.setImageViewResource(id, resource)
    }

    /**
     * Set option image dimensions
     * @param views view to handle
     * @param bgWidth width
     * @param bgHeight height
     */
    private fun setImageSize(views: RemoteViews, bgWidth: Int?, bgHeight: Int?) {
        // The width defaults to 16 dp when the skin gives none. Only the maximum is set, so a
        // smaller image keeps its own size.
        val width = ((if (bgWidth == null) 16 else bgWidth) * density).toInt()
        views.setInt(R.id.optionsButton, "setMaxWidth", width)
        Log.d("FO_skin", "Button max width: $width")
        setImageHeight(bgHeight, R.id.optionsButton, views)
    }

    /**
     * Public and takes a view id, so it can cap the height of any image view, not just the options
     * button; the height also defaults to 16 dp.
     */
    fun setImageHeight(bgHeight: Int?, id: Int, views: RemoteViews) {
        val height = ((if (bgHeight == null) 16 else bgHeight) * density).toInt()
        views.setInt(id, "setMaxHeight", height)
        Log.d("FO_skin", "Button max height: $height")
    }

    /**
     * Setting min and max to the same value pins the size. For example, 10 dp at density 1.5
     * becomes 15 px, with toInt truncating fractions.
     */
    private fun setWidth(bgWidth: Int?, id: Int, views: RemoteViews) {
        if (bgWidth != null) {
            val width = (bgWidth * density).toInt()
            views.setInt(id, "setMinWidth", width)
            views.setInt(id, "setMaxWidth", width)
        }
    }

    private fun setHeight(bgHeight: Int?, id: Int, views: RemoteViews) {
        if (bgHeight != null) {
            val height = (bgHeight * density).toInt()
            views.setInt(id, "setMinHeight", height)
            views.setInt(id, "setMaxHeight", height)
        }
    }

    companion object {

        /**
         * Return a version designed for given widget
         */
        @JvmStatic fun create(context: Context, widgetOptions: WidgetOptions): WidgetDrawer {
            // The arguments do not affect the choice: this always returns a WidgetDrawerHoneyComb.
            return WidgetDrawerHoneyComb(context, widgetOptions)
        }
    }
}
