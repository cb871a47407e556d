/*
 * Lays out label shortcuts as a plain ListView that uses the given click and long-click listeners.
 * createView must be called before createAdapter, which attaches a ListItemAdapter to the stored
 * list.
 */
package com.talbeTro.lite.shortcut.layoutManager

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.ListView

import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.shortcut.LabelShortcut

class ListLabelShortcut(activity: LabelShortcut, private val showIcon: Boolean, prefs: SharedPreferences)
    : LabelLayoutManager(activity, prefs) {
    /**
     * This stays null until createView runs, and getView returns it as is.
     */
    private var listView: ListView? = null

    override fun getView(): View? {
        return this.listView
    }

    override fun createView(onItemClickListener: AdapterView.OnItemClickListener, onItemLongClickListener: AdapterView.OnItemLongClickListener): View {
        val list = ListView(this.activity)
        list.onItemClickListener = onItemClickListener
        list.onItemLongClickListener = onItemLongClickListener
        this.listView = list
        return list
    }

    override fun createAdapter(activity: Activity, items: List<BaseItem>): Adapter {
        val adapter = ListItemAdapter(activity, this.showIcon, this.itemsTextColor, items)
        this.listView!!.adapter = adapter
        return adapter
    }

    override fun getViewHeight(widthPixels: Int, count: Int): Int {
        // The height assumes 49 per row, so 3 items give 147. An empty list returns 1 rather than
        // 0.
        return if (count == 0) 1 else count * 49
    }
}
