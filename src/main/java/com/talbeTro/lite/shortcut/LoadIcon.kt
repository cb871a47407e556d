package com.talbeTro.lite.shortcut

import android.content.Context
import android.graphics.Bitmap
import android.widget.Adapter
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.talbeTro.lite.ItemFactory
import com.talbeTro.lite.db.AbcCursor
import com.talbeTro.lite.db.BaseItem

/** The icon of an item in a row of the shortcut chooser's list (adapter). */
@Suppress("UNUSED_PARAMETER")
suspend fun Fragment.loadIcon(adapter: Adapter, item: BaseItem): Bitmap = itemIcon(requireContext(), item)

/** The item's picture as a bitmap: the icon stored with it, an app's own icon, or its type's. */
fun itemIcon(context: Context, item: BaseItem): Bitmap = AbcCursor.of(listOf(item)).use {
    it.moveToFirst()
    ItemFactory.getDrawable(context, it)
}.toBitmap()
