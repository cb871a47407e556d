package com.talbeTro.lite.shortcut

import android.content.SharedPreferences
import android.os.Bundle
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.shortcut.layoutManager.GridLabelShortcut
import com.talbeTro.lite.shortcut.layoutManager.ListLabelShortcut
import org.koin.android.ext.android.inject

/**
 * What a label's home-screen shortcut opens: a small window with the label's items, as a grid
 * (with or without their names, as the shortcut's "showText" extra says) or, when the
 * "label_shortcut_as_list" preference is set, as a list. A tap launches the item.
 */
class LabelShortcut : AppCompatActivity() {
    private val dbHelper: DatabaseHelperBasic by inject()
    private val prefs: SharedPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val labelId = intent.getLongExtra("labelId", -1)
        title = dbHelper.getLabelName(labelId)
        val layoutManager = if (prefs.getBoolean(AS_LIST, false)) ListLabelShortcut(this, true, prefs)
            else GridLabelShortcut(this, intent.getBooleanExtra("showText", true), prefs)
        val view = layoutManager.createView(AdapterView.OnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as BaseItem
            startActivity(ItemType.getType(item).createIntent(this, item, "labelShortcut"))
            finish()
        }, AdapterView.OnItemLongClickListener { _, _, _, _ -> false })
        val items = dbHelper.getItems(labelId)
        layoutManager.createAdapter(this, items)
        val metrics = resources.displayMetrics
        val height = (layoutManager.getViewHeight(metrics.widthPixels, items.size) * metrics.density).toInt()
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            minOf(height, metrics.heightPixels * 2 / 3)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        const val AS_LIST = "label_shortcut_as_list"
    }
}
