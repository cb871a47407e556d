package com.talbeTro.lite.labelList.slide

import androidx.fragment.app.FragmentActivity
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.ListItem
import com.talbeTro.lite.db.AppLabelDao

/**
 * An item's labels tab: the static labels, checked where they hold the item. A tap links the item
 * to the label or unlinks it.
 */
class ChooseLabelFragment : CheckListFragment<ListItem>() {

    private var type: Short = 0
    private var id: Long = 0

    fun populateList(activity: FragmentActivity, type: Short, id: Long) {
        this.type = type
        this.id = id
        val labels = BrileLixApplication.getDatabaseHelper(activity).getAppsLabelList(id, type)
        setRows(labels.map { it to it.name }, labels.map { it.checked }.toBooleanArray())
    }

    override fun onToggle(row: ListItem, checked: Boolean) {
        row.checked = checked
        val db = BrileLixApplication.dbHelper.db
        if (checked) AppLabelDao.insert(db, id, type, row.id) else AppLabelDao.delete(db, id, type, row.id)
    }
}
