package com.talbeTro.lite.shortcut

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.UpdatableContext
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.filter.Filter

/**
 * Answers the launcher's ACTION_CREATE_SHORTCUT. Its "Item" entry lets the user choose a type, then
 * an item (ChooseAbcShortcutDialogCreator); its "Label" entry (the alias CreateLabelShortcut) a
 * label. The shortcut returned launches the item, or opens LabelShortcut for a label, with the
 * item's name and icon. An item renamed or given another icon from the list shows so at once.
 */
class CreateShortcutActivity : FragmentActivity(), ItemSelectedListener, UpdatableContext {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            if (intent.component?.className == LABEL_SHORTCUT_ALIAS) {
                ChooseAbcShortcutParentDialogCreator.create(ItemType.LABELS, true)
                    .show(supportFragmentManager, "ChooseAbcShortcutParentDialogCreator")
            } else {
                ChooseAbcShortcutDialogCreator.create(false).show(supportFragmentManager, "ChooseAbcShortcutDialogCreator")
            }
        }
    }

    override fun onItemSelected(item: BaseItem, itemType: ItemType, showText: Boolean) {
        val launch = itemType.createIntent(this, item, "shortcut")
        if (itemType == ItemType.LABELS) launch.putExtra("showText", showText)
        setResult(RESULT_OK, Intent()
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, item.label)
            .putExtra(Intent.EXTRA_SHORTCUT_ICON, itemIcon(this, item)))
        finish()
    }

    override fun requeryCursor(reloadAllApps: Boolean, closeDb: Boolean, filter: Filter?, scrollToTop: Boolean) {
        (supportFragmentManager.findFragmentByTag("ChooseAbcShortcutParentDialogCreator")
            as? ChooseAbcShortcutParentDialogCreator)?.requeryCursor()
    }

    companion object {
        const val LABEL_SHORTCUT_ALIAS = "com.talbeTro.lite.shortcut.CreateLabelShortcut"
    }
}
