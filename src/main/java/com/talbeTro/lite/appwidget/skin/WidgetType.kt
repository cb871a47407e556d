package com.talbeTro.lite.appwidget.skin

import com.talbeTro.R
import com.talbeTro.lite.appwidget.WidgetOptions

/**
 * The kinds of widget; each has its layout and a default skin (assets/skins/default/<name>.json).
 */
enum class WidgetType {
    GRID;

    /** The widget's layout; its grid's columns fit every cell layout of the options. */
    fun getLayout(options: WidgetOptions): Int = R.layout.widget_grid
}
