package com.talbeTro.lite

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.ImageView
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.shortcut.itemIcon
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The picture of an item: an app shows its own icon (a URI into its package), any other item or
 * an app whose icon cannot be found shows the drawable of its type.
 */
object ItemTypeDrawable : KoinComponent {

    /** The drawable of the item's type, or 0 when the item has its own picture (getDrawableUri). */
    @JvmStatic
    fun getDrawableResource(context: Context, item: BaseItem): Int =
        if (appIconUri(context, item) != null) 0 else ItemFactory.getIcon(ItemInfo(item.id, item.type))

    /** The item's own picture, or null when it has none. */
    @JvmStatic
    fun getDrawableUri(item: BaseItem): Uri? = appIconUri(get(), item)

    /** Shows the item's picture in view: the icon stored with it, an app's own icon, or its type's. */
    @JvmStatic
    fun loadImage(item: BaseItem, view: ImageView) {
        view.setImageBitmap(itemIcon(view.context, item))
    }

    private fun appIconUri(context: Context, item: BaseItem): Uri? {
        if (item.type.toInt() != ItemType.APPS.ordinal) {
            return null
        }
        val component = item.data?.let { ComponentName.unflattenFromString(it) } ?: return null
        return try {
            val icon = context.packageManager.getActivityInfo(component, 0).iconResource
            if (icon == 0) null else Uri.parse("android.resource://${component.packageName}/$icon")
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
