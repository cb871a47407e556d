package com.talbeTro.lite

import android.widget.ImageView
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.shortcut.itemIcon

/** TEMP */
object ItemTypeDrawable {
    @JvmStatic
    fun loadImage(item: BaseItem, view: ImageView) {
        view.setImageBitmap(itemIcon(view.context, item))
    }
}
