package com.talbeTro.lite.shortcut

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.Adapter
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.db.BaseItem

/** The icon of an item in the shortcut chooser's rows (adapter is the chooser's list). */
@Suppress("UNUSED_PARAMETER")
suspend fun Fragment.loadIcon(adapter: Adapter, item: BaseItem): Bitmap? = itemIcon(requireContext(), item)

/** The item's icon: an app's launcher icon. */
fun itemIcon(context: Context, item: BaseItem): Bitmap? {
    val pm = context.packageManager
    return when (ItemType.getType(item)) {
        ItemType.APPS -> try {
            pm.getActivityIcon(ComponentName.unflattenFromString(item.data!!)!!)
        } catch (e: PackageManager.NameNotFoundException) {
            pm.defaultActivityIcon
        }.toBitmap()
        else -> null
    }
}
