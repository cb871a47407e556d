/*
 * Lays out label shortcuts as an auto-fitting GridView whose columns are cellWidth wide and
 * stretch to fill the row. createView must run before createAdapter, because the adapter is built
 * from the grid's context and attached to the stored grid. getView returns null until then.
 * getViewHeight estimates the height from the item count rather than from the grid's actual
 * layout.
 */
package com.talbeTro.lite.shortcut.layoutManager

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.GridView

import com.talbeTro.R
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.shortcut.LabelShortcut

class GridLabelShortcut(activity: LabelShortcut, private val showText: Boolean, prefs: SharedPreferences) : LabelLayoutManager(activity, prefs) {
    private var grid: GridView? = null
    private val density: Float
    private val cellWidth: Int

    init {
        val r: Resources = activity.resources
        density = r.displayMetrics.density
        // With the five-column preference, 7dp is taken off each cell. For example, at density 2.0
        // a cell is 14 px narrower.
        val padding: Int = if (prefs.getBoolean("use_5_columns_shortcuts", false)) (7 * density).toInt() else 0
        cellWidth = r.getDimensionPixelSize(R.dimen.shortcut_layout_width) - padding
    }

    override fun getView(): View? {
        return grid
    }

    override fun createView(onItemClickListener: AdapterView.OnItemClickListener, onItemLongClickListener: AdapterView.OnItemLongClickListener): View {
        val grid = GridView(activity)
        grid.setSelector(R.drawable.zzz_selection)
        grid.verticalSpacing = (5 * density).toInt()
        grid.numColumns = GridView.AUTO_FIT
        grid.columnWidth = cellWidth
        grid.stretchMode = GridView.STRETCH_COLUMN_WIDTH
        grid.gravity = Gravity.CENTER
        val padding = (4 * density).toInt()
        grid.setPadding(0, padding, 0, padding)
        grid.onItemClickListener = onItemClickListener
        grid.onItemLongClickListener = onItemLongClickListener
        this.grid = grid
        return grid
    }

    override fun createAdapter(activity: Activity, items: List<BaseItem>): Adapter {
        val adapter = GridItemAdapter(this.grid!!.context, itemsTextColor, showText, cellWidth, items)
        grid!!.adapter = adapter
        return adapter
    }

    override fun getViewHeight(widthPixels: Int, count: Int): Int {
        // Columns are assumed to be 70dp wide here. At density 2.0 and a width of 720 px, that
        // gives 140 px and 5 columns.
        val columnSize = (70 * density).toInt()
        val numColumns = widthPixels / columnSize
        // This rounds up. For example, 12 items in 5 columns make 2 full rows plus 1 partial row,
        // 3 rows in all, and with text shown the method returns 3 * 83 = 249.
        val rows = count / numColumns + if (count % numColumns > 0) 1 else 0
        val cellHeight: Int = if (showText) 78 else 48
        // at least one row, even when there are no items
        return (if (rows == 0) 1 else rows) * (cellHeight+5)
    }
}
