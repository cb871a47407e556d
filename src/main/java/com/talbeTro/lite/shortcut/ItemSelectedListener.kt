package com.talbeTro.lite.shortcut

import com.talbeTro.lite.ItemType
import com.talbeTro.lite.db.BaseItem

/** The activity hosting ChooseAbcShortcutParentDialogCreator: told which item was chosen. */
interface ItemSelectedListener {
    fun onItemSelected(item: BaseItem, itemType: ItemType, showText: Boolean)
}
