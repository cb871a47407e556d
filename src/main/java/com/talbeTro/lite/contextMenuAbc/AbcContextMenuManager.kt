/*
 * Turns a chosen menu id into an action on one BaseItem. Open, share, rename and edit label each
 * hand the item's type and id to an intent or a dialog fragment shown through the activity's
 * support fragment manager, and that dialog does the writing. Change icon is handled here instead:
 * it lists the installed apps, renders the chosen app's launcher icon as PNG bytes and stores them
 * through the database helper.
 */
package com.talbeTro.lite.contextMenuAbc

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.EditLabelDialog
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.UpdatableContext
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.share.ShareDialog
import java.io.ByteArrayOutputStream

/**
 * Runs the item actions that ItemType.createMenu offers: open, share, rename, change icon and edit a
 * label.
 */
object AbcContextMenuManager {

    /**
     * The host must be a FragmentActivity so the dialogs can use its support fragment manager; an
     * id matching no branch does nothing.
     */
    fun onContextItemSelected(item: BaseItem, menuItemId: Int, activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        when (menuItemId) {
            R.id.menu_open -> activity.startActivity(ItemType.getType(item).createIntent(activity, item, "itemDetail"))
            R.id.menu_share -> ShareDialog.show(fragmentManager, item.type, item.id)
            R.id.menu_rename -> RenameAppDialog.show(fragmentManager, item.type, item.id, item.label)
            R.id.menu_change_icon -> showChooseAppDialog(activity, item.id, item.type)
            R.id.menu_edit_label -> EditLabelDialog.create(item.id).show(fragmentManager, "edit")
        }
    }

    /**
     * Lists the apps; the item takes the icon of the one chosen. The host, if it is an
     * UpdatableContext, then loads its lists again.
     */
    @JvmStatic
    fun showChooseAppDialog(activity: Activity, itemId: Long, type: Short) {
        val dbHelper = BrileLixApplication.getDatabaseHelper(activity)
        // The dialog's labels and the click's index which both come from this one name-sorted
        // list, so which always points at the app that was shown.
        val apps = dbHelper.getItems(ItemType.APPS.ordinal.toShort())
        AlertDialog.Builder(activity)
            .setTitle(R.string.change_icon)
            .setItems(apps.map { it.label }.toTypedArray()) { _, which ->
                val component = ComponentName.unflattenFromString(apps[which].data!!)!!
                // An app's data is its "package/class" component, so the chosen row yields the
                // activity whose icon is drawn to a bitmap here.
                val png = ByteArrayOutputStream()
                activity.packageManager.getActivityIcon(component).toBitmap()
                    .compress(Bitmap.CompressFormat.PNG, 100, png)
                // updateIcon writes to apps for type 0 and to shortcuts for any other type; unlike
                // renameItem it does not redraw widgets.
                dbHelper.updateIcon(type, itemId, png.toByteArray())
                (activity as? UpdatableContext)?.requeryCursor(false, false, null, false)
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .show()
    }
}
