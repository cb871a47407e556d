/*
 * Each reader builds a fresh view for every position through the adapter and reads its R.id.text,
 * so it returns what the adapter would render, not what is on screen.
 */
package com.talbeTro.lite.labelList

import android.os.Looper
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import com.talbeTro.R
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** What the list screens show, and waiting for their background reloads. */
object Screens {

    /** Runs the main looper until cond holds: the screens reload on threads of their own. */
    fun waitUntil(cond: () -> Boolean) {
        // Gives up after 500 rounds with a 10 ms sleep in each, about five seconds plus looper
        // work, and then fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    /**
     * A list with no adapter yet gives an empty list instead of throwing.
     */
    fun rows(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map {
        (list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text)).text.toString()
    }

    fun groups(list: ExpandableListView): List<String> {
        val adapter = list.expandableListAdapter ?: return emptyList()
        return (0 until adapter.groupCount).map {
            adapter.getGroupView(it, false, null, list).findViewById<TextView>(R.id.text).text.toString()
        }
    }

    /**
     * Unlike groups, this needs an adapter already set, and group must be a valid group index.
     */
    fun children(list: ExpandableListView, group: Int): List<String> {
        val adapter = list.expandableListAdapter
        return (0 until adapter.getChildrenCount(group)).map {
            adapter.getChildView(group, it, false, null, list).findViewById<TextView>(R.id.text).text.toString()
        }
    }
}
