package com.talbeTro.lite.shortcut.layoutManager

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.preferences.LabelShortcutSkinDialogCreator
import com.talbeTro.lite.shortcut.LabelShortcut

/**
 * How LabelShortcut shows a label's items (a grid or a list): the view, its adapter and the height
 * the items need. The items' text colour is the stored label-shortcut colour.
 */
abstract class LabelLayoutManager(protected val activity: LabelShortcut, prefs: SharedPreferences) {
    protected val itemsTextColor: Int = LabelShortcutSkinDialogCreator.itemsTextColor(prefs)

    abstract fun getView(): View?

    abstract fun createView(onItemClickListener: AdapterView.OnItemClickListener, onItemLongClickListener: AdapterView.OnItemLongClickListener): View

    abstract fun createAdapter(activity: Activity, items: List<BaseItem>): Adapter

    /** The height in dp that count items need in a view widthPixels wide. */
    abstract fun getViewHeight(widthPixels: Int, count: Int): Int
}
