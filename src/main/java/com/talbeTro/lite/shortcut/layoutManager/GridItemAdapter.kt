/*
 * Supplies grid cells for a list of BaseItem entries. Each cell is inflated from
 * label_shortcut_grid_item or recycled, given one shared fixed-size layout, and filled with the
 * item's image, plus its label when showText is set. The owner passes a cell width and later swaps
 * the list through changeCursor.
 */
package com.talbeTro.lite.shortcut.layoutManager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.talbeTro.R
import com.talbeTro.lite.ItemTypeDrawable
import com.talbeTro.lite.db.BaseItem

class GridItemAdapter(context: Context, private val itemsTextColor: Int?, private val showText: Boolean, cellWidth: Int, private var items: List<BaseItem>)
    : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private val imageDimension: Int = context.resources.getDimensionPixelSize(R.dimen.shortcut_image_dimension_with_padding)
    /**
     * All cells share this one LayoutParams. Its width is the given cellWidth, and its height is
     * the text-row height when labels are shown, otherwise just the padded image size.
     */
    private val layoutParams: AbsListView.LayoutParams = AbsListView.LayoutParams(cellWidth, if (showText)
        context.resources.getDimensionPixelSize(R.dimen.shortcut_layout_height) else imageDimension)

    override fun getItem(position: Int): BaseItem {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView ?: inflater.inflate(R.layout.label_shortcut_grid_item, parent, false)
        // This is applied on every call so recycled views also get the fixed cell size.
        view.layoutParams = layoutParams
        val item = getItem(position)
        val image = view.findViewById<ImageView>(R.id.image)
        ItemTypeDrawable.loadImage(item, image)

        if (this.showText) {
            val tv = view.findViewById<TextView>(R.id.text)
            tv.text = item.label
            // With no color given, the layout's own text color is left in place.
            if (itemsTextColor != null) {
                view.findViewById<TextView>(R.id.text).setTextColor(itemsTextColor)
            }
        }
        return view
    }

    fun changeCursor(items: List<BaseItem>) {
        // notifyDataSetChanged makes the attached grid re-read getCount and rebuild its cells from
        // the new list.
        this.items = items
        notifyDataSetChanged()
    }
}
