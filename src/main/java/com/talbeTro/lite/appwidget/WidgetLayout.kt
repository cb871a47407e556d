package com.talbeTro.lite.appwidget

/**
 * The cells of a widget's grid: the icon size, and names of one line or (TEXT_*) of two.
 */
enum class WidgetLayout {
    NORMAL_ICON,
    TINY_ICON,
    SMALL_ICON,
    BIG_ICON,
    TEXT_TINY_ICON,
    TEXT_SMALL_ICON,
    TEXT_NORMAL_ICON,
    TEXT_BIG_ICON
}
