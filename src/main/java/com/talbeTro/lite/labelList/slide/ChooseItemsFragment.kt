package com.talbeTro.lite.labelList.slide

import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.BaseItem

/**
 * A static label's items tab: the items of the types a label can hold (apps, bookmarks, contacts,
 * labels, shortcuts), checked where the label holds them, then the numbers and emails it holds,
 * checked. A tap links the item or unlinks it.
 */
class ChooseItemsFragment : CheckListFragment<BaseItem>() {

    private var labelId: Long = 0

    fun populateList(labelId: Long) {
        this.labelId = labelId
        val db = BrileLixApplication.dbHelper
        val heldItems = db.getItems(labelId)
        val held = heldItems.map { it.type to it.id }.toSet()
        val items = LABEL_ITEM_TYPES.flatMap { db.getItems(it) }.filter { !(it.type == LABEL && it.id == labelId) } +
            heldItems.filter { it.type !in LABEL_ITEM_TYPES }
        setRows(items.map { it to it.label }, items.map { (it.type to it.id) in held }.toBooleanArray())
    }

    override fun onToggle(row: BaseItem, checked: Boolean) {
        val db = BrileLixApplication.dbHelper.db
        if (checked) AppLabelDao.insert(db, row.id, row.type, labelId) else AppLabelDao.delete(db, row.id, row.type, labelId)
    }

    private companion object {
        const val LABEL: Short = 3
        val LABEL_ITEM_TYPES = shortArrayOf(0, 1, 2, 3, 7)
    }
}
