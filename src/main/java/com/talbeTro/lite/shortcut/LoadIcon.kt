package com.talbeTro.lite.shortcut

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Adapter
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.talbeTro.lite.ItemTypeDrawable
import com.talbeTro.lite.db.BaseItem

/** The icon of an item in a row of the shortcut chooser's list (adapter). */
@Suppress("UNUSED_PARAMETER")
suspend fun Fragment.loadIcon(adapter: Adapter, item: BaseItem): Bitmap? = itemIcon(requireContext(), item)

/** The item's picture (ItemTypeDrawable) as a bitmap, as a shortcut's icon. */
fun itemIcon(context: Context, item: BaseItem): Bitmap? {
    val resource = ItemTypeDrawable.getDrawableResource(context, item)
    val drawable = if (resource != 0) ContextCompat.getDrawable(context, resource)
        else context.contentResolver.openInputStream(ItemTypeDrawable.getDrawableUri(item)!!).use { Drawable.createFromStream(it, null) }
    return drawable?.toBitmap()
}
