/*
 * Supplies one list row per BaseItem, inflated from label_shortcut_list_item or recycled. Each row
 * shows the item's label in a fixed color, plus its image when showIcon is set. Contact items get
 * a bracketed suffix naming their number or email type, looked up through DirectCallQueryExecutor.
 * The list is replaced through changeCursor.
 */
package com.talbeTro.lite.shortcut.layoutManager

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.talbeTro.R
import com.talbeTro.lite.ItemTypeDrawable
import com.talbeTro.lite.db.AbcContactDirectItem
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.db.queryHelper.DirectCallQueryExecutor

class ListItemAdapter(activity: Activity, private val showIcon: Boolean, private val itemsTextColor: Int, private var items: List<BaseItem>)
    : BaseAdapter() {
    private val inflater = LayoutInflater.from(activity)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = convertView ?: this.inflater.inflate(R.layout.label_shortcut_list_item, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.text).text = this.getText(item)
        view.findViewById<TextView>(R.id.text).setTextColor(this.itemsTextColor)
        // Visibility follows showIcon for every row, so the image view takes no space when icons
        // are off.
        view.findViewById<ImageView>(R.id.image).visibility = if (!this.showIcon) View.GONE else View.VISIBLE
        if (this.showIcon) {
            val image = view.findViewById<ImageView>(R.id.image)
            ItemTypeDrawable.loadImage(item, image)
        }
        return view
    }

    override fun getItem(position: Int): BaseItem {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id
    }

    override fun getCount(): Int {
        return items.size
    }

    private fun getText(item: BaseItem): String {
        var text: String = item.label
        // Types 4 and 5 get the number type and type 6 gets the email type, appended as a space
        // and the type in brackets. Items of these types must be AbcContactDirectItem or the cast
        // throws ClassCastException. Every other type keeps the plain label.
        when (item.type.toInt()) {
            4, 5 -> {
                text += " ["+DirectCallQueryExecutor.getNumberType((item as AbcContactDirectItem).contactType)+"]"
            }
            6 -> {
                text += " ["+DirectCallQueryExecutor.getEmailType((item as AbcContactDirectItem).contactType)+"]"
            }
        }
        return text
    }

    fun changeCursor(items: List<BaseItem>) {
        this.items = items
        // This makes the attached list re-read getCount and redraw its rows from the new list.
        notifyDataSetChanged()
    }
}
