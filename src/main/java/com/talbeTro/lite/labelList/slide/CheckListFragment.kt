/*
 * Rows and check states are kept in fields, so setRows may run before or after the view exists.
 * show() does nothing until onCreateView stores the ListView; after that it rebuilds the adapter
 * and the checks from those fields. checked is indexed by row position and must be as long as
 * rows.
 */
package com.talbeTro.lite.labelList.slide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment

/**
 * A list of check boxes. The rows can be given before the view exists; a tap passes the row and its
 * new state to onToggle.
 */
abstract class CheckListFragment<T> : Fragment() {

    private var rows: List<Pair<T, String>> = emptyList()
    private var checked = BooleanArray(0)
    private var listView: ListView? = null

    protected abstract fun onToggle(row: T, checked: Boolean)

    protected fun setRows(rows: List<Pair<T, String>>, checked: BooleanArray) {
        this.rows = rows
        this.checked = checked
        show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // The list toggles its own check before this runs, so isItemChecked already gives the new
        // state. That state is copied into checked so a rebuilt view keeps it.
        list.setOnItemClickListener { _, _, position, _ ->
            checked[position] = list.isItemChecked(position)
            onToggle(rows[position].first, checked[position])
        }
        listView = list
        show()
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that show() does not touch a destroyed view; rows and checks remain for the
        // next onCreateView.
        listView = null
    }

    private fun show() {
        val list = listView ?: return
        // The checks are applied again after each new adapter, from the stored array.
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_multiple_choice, rows.map { it.second })
        checked.forEachIndexed { i, c -> list.setItemChecked(i, c) }
    }

    fun selectFirstRow() {
        listView?.setSelection(0)
    }
}
