/*
 * Second step of choosing a shortcut: lists the stored items of one ItemType and reports the
 * tapped one to the hosting activity. The hosting activity must implement ItemSelectedListener.
 * create packs the type and checkbox flag into arguments, onCreate unpacks them, and
 * onCreateDialog builds the list from a database query. Rows can offer rename and change-icon
 * actions, depending on flags on the ItemType. Database reads and icon loads run inside
 * runBlocking, so they block the thread that builds the adapter or binds a row.
 */
package com.talbeTro.lite.shortcut

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talbeTro.R
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.contextMenuAbc.AbcContextMenuManager
import com.talbeTro.lite.contextMenuAbc.RenameAppDialog
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.utils.arg
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject

class ChooseAbcShortcutParentDialogCreator : DialogFragment() {
    lateinit var itemType: ItemType
    private lateinit var list: ListView
    private var showCheckBox: Boolean = false
    private val dbHelper: DatabaseHelperBasic by inject()

    /**
     * Call only after onCreateDialog, because list is lateinit and is assigned there. It swaps in
     * a new adapter built from a fresh query rather than updating the old one.
     */
    fun requeryCursor() {
        list.adapter = createAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so itemType is set before createAdapter first reads
        // it.
        arg<ChooseAbcShortcutParentArgs>().also {
            showCheckBox = it.showCheckBox
            itemType = it.itemType
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.Choose_items)

        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.create_widget_list, null)
        builder.setView(view)
        list = view.findViewById(R.id.itemsList)
        val check = view.findViewById<CheckBox>(R.id.show_text)
        // When hidden, the checkbox keeps its layout default, and that state is still passed on
        // each tap.
        if (!showCheckBox) check.visibility = View.GONE
        list.adapter = createAdapter()
        // The cast throws ClassCastException if the host activity does not implement
        // ItemSelectedListener. The dialog is not dismissed here.
        list.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as BaseItem
            (requireActivity() as ItemSelectedListener).onItemSelected(item, itemType, check.isChecked)
        }

        return builder.create()
    }

    /**
     * Cancelling closes the whole activity, as in the first dialog.
     */
    override fun onCancel(dialog: android.content.DialogInterface) = requireActivity().finish()

    private fun createAdapter(): CursorAdapterIndexed {
        // The ordinal, converted to Short, is the type key for the query. The same key is passed
        // to the rename and change-icon actions.
        return CursorAdapterIndexed(requireActivity(), runBlocking { dbHelper.getItems(itemType.ordinal.toShort()) })
    }

    companion object {

        private const val CHOOSE_ABC_PARENT_LISTENER = "ChooseAbcShortcutListener"
        private const val CHOOSE_ABC_PARENT_SHOW_CHECK_BOX = "ChooseAbcShortcutParentShowCheckBox"

        fun create(itemType: ItemType, showCheckBox: Boolean): ChooseAbcShortcutParentDialogCreator {
            val fragment = ChooseAbcShortcutParentDialogCreator()

            fragment.arg(
                ChooseAbcShortcutParentArgs(
                    itemType = itemType,
                    showCheckBox = showCheckBox
                )
            )

            return fragment
        }
    }

    /**
     * Declared inner so rows can read itemType and reach the fragment's manager.
     */
    inner class CursorAdapterIndexed(private val context: Activity, private val items: List<BaseItem>) : BaseAdapter() {
        private val inflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Rows are recycled, so every branch below sets visibility both ways. Otherwise a
            // reused row would keep the previous row's buttons.
            val rowView: View = convertView ?: inflater.inflate(R.layout.choose_item_row, parent, false)

            val item = getItem(position)
            rowView.findViewById<TextView>(R.id.text1).text = item.label
            val icon = rowView.findViewById<ImageView>(R.id.image)

            // The icon loads synchronously each time a row is bound.
            runBlocking {
                icon.setImageBitmap(loadIcon(this@CursorAdapterIndexed, item))
            }

            val changeIconButton = rowView.findViewById<TextView>(R.id.changeIconButton)
            if (itemType.canChangeIcon) {
                changeIconButton.visibility = View.VISIBLE
                changeIconButton.setOnClickListener {
                    AbcContextMenuManager.showChooseAppDialog(context, item.id, itemType.ordinal.toShort())
                }
            } else {
                changeIconButton.visibility = View.GONE
            }

            val renameButton = rowView.findViewById<TextView>(R.id.renameButton)
            if (itemType.canRename) {
                renameButton.visibility = View.VISIBLE
                renameButton.setOnClickListener {
                    RenameAppDialog.show(
                        this@ChooseAbcShortcutParentDialogCreator.requireFragmentManager(),
                        itemType.ordinal.toShort(),
                        item.id,
                        item.label
                    )
                }
            } else {
                renameButton.visibility = View.GONE
            }
            return rowView
        }

        override fun getItem(position: Int): BaseItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return items[position].id
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * IDs are stable because getItemId returns each item's database id, not its position.
         */
        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
