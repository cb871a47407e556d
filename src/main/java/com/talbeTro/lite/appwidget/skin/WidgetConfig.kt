package com.talbeTro.lite.appwidget.skin

import org.json.JSONObject

/**
 * A skin of a widget type, read from its JSON: title, margins (dp), options button, and a
 * background that is either a colour with a border colour or drawables named by backgroundResource.
 * selector and backgroundTextColor name the drawables behind a cell's icon and name.
 */
class WidgetConfig(json: JSONObject, val widgetType: WidgetType, val skinName: String?, val assetSkin: Boolean?) {
    val isHideTitle = json.optBoolean("hideTitle")
    val titleFontSize = json.float("titleFontSize")
    val titleFontColor = json.string("titleFontColor")
    val titleMarginLeft = json.int("titleMarginLeft")
    val titleMarginTop = json.int("titleMarginTop")
    val iconsMarginLeft = json.int("iconsMarginLeft")
    val iconsMarginRight = json.int("iconsMarginRight")
    val iconsMarginTop = json.int("iconsMarginTop")
    val iconsMarginTopNoText = json.int("iconsMarginTopNoText")
    val iconsMarginTopLand = json.int("iconsMarginTopLand")
    val iconsMarginTopNoTextLand = json.int("iconsMarginTopNoTextLand")
    val isShowButton = json.optBoolean("showButton")
    val buttonMarginRight = json.int("buttonMarginRight")
    val buttonMarginTop = json.int("buttonMarginTop")
    val buttonWidth = json.int("buttonWidth")
    val buttonHeight = json.int("buttonHeight")
    val backgroundColor = json.string("backgroundColor")
    val backgroundResource = json.string("backgroundResource")
    val borderColor = json.string("borderColor")
    val selector = json.optString("selector")
    val backgroundTextColor = json.optString("backgroundTextColor")

    private fun JSONObject.int(key: String): Int? = if (has(key)) getInt(key) else null

    private fun JSONObject.float(key: String): Float? = if (has(key)) getDouble(key).toFloat() else null

    private fun JSONObject.string(key: String): String? = if (has(key)) getString(key) else null
}
