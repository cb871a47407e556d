package com.talbeTro.lite.sort

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.talbeTro.R
import org.koin.android.ext.android.inject

/**
 * Chooses a sort order: the checked sort keys by priority, the ones kept from currentSort first,
 * then the others in the order they are checked. Subclasses give the current order and store the new one.
 */
abstract class SortDialog : DialogFragment() {

    protected val sortStateManager: SortStateManager by inject()

    abstract fun currentSort(): IntArray

    abstract fun save(sortList: ArrayList<Int>)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val order = ArrayList(currentSort().toList())
        val keys = order + listOf(SortState.NAME, SortState.STARRED, SortState.TYPE).map { it.toInt() }
            .filter { it !in order }
        val names = keys.map { SortState(intArrayOf(it)).getDescription(requireContext()) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.sort)
            .setMultiChoiceItems(names, BooleanArray(keys.size) { keys[it] in order }) { _, which, isChecked ->
                if (isChecked) order.add(keys[which]) else order.remove(keys[which])
            }
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ -> save(order) }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create()
    }
}
