package com.talbeTro.lite.sort

import android.content.SharedPreferences
import com.talbeTro.lite.filter.Filter

/**
 * The global sort, used by labels without a sort of their own. It is kept in the preferences.
 */
class SortStateManager(private val prefs: SharedPreferences) {

    fun currentState(): SortState {
        val saved = Filter.load(prefs, KEY).sortOrder
        val order = if (saved.isEmpty()) Filter.DEFAULT.sortOrder else saved
        return SortState(order.map { it.toInt() }.toIntArray())
    }

    companion object {
        /** The key under which the tablet's items pane saves the sort of labels without their own. */
        private const val KEY: Short = 100
    }
}
