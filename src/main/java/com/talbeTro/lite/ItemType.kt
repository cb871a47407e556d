package com.talbeTro.lite

import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import com.talbeTro.R
import com.talbeTro.lite.contextMenuAbc.MenuBuilder
import com.talbeTro.lite.db.AbcCursor
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.share.Sharer
import com.talbeTro.lite.shortcut.LabelShortcut

/**
 * The item types; the ordinal is the type code stored with each item.
 */
enum class ItemType(val canRename: Boolean = false, val canChangeIcon: Boolean = false) {
    APPS(true, true),
    BOOKMARKS,
    CONTACTS,
    LABELS,
    DIRECT_CALL,
    DIRECT_TEXT,
    EMAIL,
    SHORTCUTS(true, true);

    /** The intent that opens the item; source names the part of the app that launches it. */
    fun createIntent(context: Context, item: BaseItem, source: String): Intent {
        val intent = when (this) {
            APPS -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString(item.data!!))
            BOOKMARKS -> Intent(Intent.ACTION_VIEW, Uri.parse(item.data))
            CONTACTS -> Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.id))
            LABELS -> Intent(Intent.ACTION_VIEW).setClass(context, LabelShortcut::class.java)
                .putExtra("labelId", item.id)
            DIRECT_CALL -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.data))
            DIRECT_TEXT -> Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.data))
            EMAIL -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.data))
            SHORTCUTS -> Intent.parseUri(item.data, 0)
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("source", source)
    }

    fun createIntent(context: Context, cursor: AbcCursor): Intent = createIntent(context, cursor.toItem(), "drawer")

    /** The first action of an item of this type, for the action bar: open it. */
    fun createFirstMenuItem(builder: MenuBuilder, id: Long) {
        builder.add(R.id.menu_open, R.string.open, R.drawable.zzz_action_open, R.string.open)
    }

    /** The actions that apply to an item of this type: open, share, rename, change icon, edit a label. */
    fun createMenu(builder: MenuBuilder, id: Long) {
        createFirstMenuItem(builder, id)
        if (Sharer.build(ordinal.toShort()) != null) {
            builder.add(R.id.menu_share, R.string.share, R.drawable.zzz_action_share, R.string.share)
        }
        if (canRename) {
            builder.add(R.id.menu_rename, R.string.rename, R.drawable.zzz_action_rename, R.string.rename)
        }
        if (canChangeIcon) {
            builder.add(R.id.menu_change_icon, R.string.change_icon, R.drawable.zzz_action_change_icon, R.string.change_icon)
        }
        if (this == LABELS) {
            builder.add(R.id.menu_edit_label, R.string.edit_label, R.drawable.zzz_action_edit, R.string.edit_label)
        }
    }

    companion object {
        private val DIALOG_TYPES = listOf(APPS, BOOKMARKS, CONTACTS, DIRECT_CALL, DIRECT_TEXT, EMAIL, SHORTCUTS)

        @JvmStatic
        fun getType(type: Short): ItemType = values()[type.toInt()]

        fun getType(item: BaseItem): ItemType = getType(item.type)

        /** The type at a position of ChooseAbcShortcutDialogCreator's list, which has no labels. */
        fun fromDialog(position: Int): ItemType = DIALOG_TYPES[position]
    }

    /** Gives callback the detail this type shows of item id: an app's package, a bookmark's address, a number or an address. */
    fun load(callback: com.talbeTro.lite.labelList.tablet.ItemLoadCallback, db: com.talbeTro.lite.db.DatabaseHelperBasic, id: Long) {
        val data = db.getItemCursor(ordinal.toShort(), id)?.data ?: return
        when (this) {
            APPS -> callback.onLoaded(data.substringBefore('/'))
            BOOKMARKS, DIRECT_CALL, DIRECT_TEXT, EMAIL -> callback.onLoaded(data)
            else -> {}
        }
    }
}
