package com.talbeTro.lite.shortcut

import com.talbeTro.lite.ItemType
import java.io.Serializable

/** The arguments of ChooseAbcShortcutParentDialogCreator: the type to list and whether to offer "show text". */
data class ChooseAbcShortcutParentArgs(val itemType: ItemType, val showCheckBox: Boolean) : Serializable
