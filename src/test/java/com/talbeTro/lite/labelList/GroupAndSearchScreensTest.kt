/*
 * Drives the labels, contacts and search list screens over the app database and the contacts
 * provider registered in setUp. The rows are read through the Screens helpers. setUp installs Maps
 * and Mail and adds Mark, with two numbers and an email, and Anna, with one number. Changes that
 * show up later are checked with waitUntil and a condition on the rows.
 */
package com.talbeTro.lite.labelList

import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ListView
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.TestData
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.labelList.Screens.children
import com.talbeTro.lite.labelList.Screens.groups
import com.talbeTro.lite.labelList.Screens.rows
import com.talbeTro.lite.labelList.Screens.waitUntil
import com.talbeTro.lite.labelList.main.LabelListContactsActivity
import com.talbeTro.lite.labelList.main.LabelListLabelsActivity
import com.talbeTro.lite.labelList.main.LabelListSearchActivity
import com.talbeTro.lite.model.Label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GroupAndSearchScreensTest {

    private val db get() = BrileLixApplication.getDatabaseHelper(TestData.app)

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.mail", "Mail")
        TestData.registerContacts()
        TestData.addContact("Mark", phones = mapOf("555 1" to 2, "555 2" to 1), emails = mapOf("m@x.org" to 1))
        TestData.addContact("Anna", phones = mapOf("777" to 2))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * label.id!! relies on insertLabel having set the label's id before any app is filed under it.
     */
    private fun label(name: String, vararg apps: String) = Label().apply { this.name = name }.also { label ->
        db.insertLabel(label)
        apps.forEach { app -> AppLabelDao.insert(db.db, db.getItems(0.toShort()).first { it.label == app }.id, 0, label.id!!) }
    }

    @Test
    fun labelsExpandToTheirItemsAndTheAddActionSavesANewLabel() {
        label("Work", "Mail", "Maps")
        label("Home")
        val screen = Robolectric.buildActivity(LabelListLabelsActivity::class.java).setup().get()
        val list = screen.findViewById<ExpandableListView>(android.R.id.list)
        // Groups come back by name, so Work is group 1 and its children are Mail and Maps.
        assertEquals(listOf("Home", "Work"), groups(list))
        assertEquals(listOf("Mail", "Maps"), children(list, 1))

        shadowOf(screen).clickMenuItem(R.id.menu_plus)
        waitUntil { true }
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        edit.findViewById<EditText>(R.id.name).setText("Games")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new label Games joins the list in name order, ahead of Home and Work.
        waitUntil { groups(list) == listOf("Games", "Home", "Work") }
    }

    @Test
    fun contactsExpandToNumbersAndEmails() {
        val screen = Robolectric.buildActivity(LabelListContactsActivity::class.java).setup().get()
        val list = screen.findViewById<ExpandableListView>(android.R.id.list)
        assertEquals(listOf("Anna", "Mark"), groups(list))
        // Mark is group 1; his numbers are listed before his email, and a click at flat position 2
        // after expanding him is expected to start a dial action.
        assertEquals(listOf("555 1", "555 2", "m@x.org"), children(list, 1))
        list.expandGroup(1)
        list.performItemClick(null, 2, 0)
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).nextStartedActivity.action)
    }

    private fun search(query: String) = Robolectric.buildActivity(LabelListSearchActivity::class.java,
        Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get()

    @Test
    fun searchFindsByNameAcrossTheCheckedTypes() {
        label("Maths")
        // ACTION_SEARCH within this package must resolve to exactly one activity, the search
        // screen.
        val resolved = TestData.app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_SEARCH).setPackage(TestData.app.packageName), 0)
        assertEquals(LabelListSearchActivity::class.java.name, resolved.single().activityInfo.name)

        val screen = search("ma")
        val list = screen.findViewById<ListView>(android.R.id.list)
        // The query ma matches names across apps, contacts and labels: Mail, Maps, Mark and Maths.
        waitUntil { rows(list) == listOf("Mail", "Maps", "Mark", "Maths") }

        shadowOf(screen).clickMenuItem(R.id.menu_options)
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as LinearLayout
        val boxes = (0 until options.childCount).map { options.getChildAt(it) as CheckBox }
        // The popup's checkboxes are in this order, so index 1 toggles Contacts and index 4 keeps
        // only items with no labels.
        assertEquals(listOf("Apps", "Contacts", "Labels", "Shortcuts", "Only items with no labels"), boxes.map { it.text })
        boxes[1].performClick()
        waitUntil { rows(list) == listOf("Mail", "Maps", "Maths") }
        // Filing Maps under Holder before ticking the no-labels box is what removes Maps from the
        // results.
        label("Holder", "Maps")
        boxes[4].performClick()
        waitUntil { rows(list) == listOf("Mail", "Maths") }

        // the choices are kept for the next search
        assertEquals(listOf("Mail", "Maths"), rows(search("ma").findViewById(android.R.id.list)))
    }

    @Test
    fun emptyQueryListsEveryItemOfTheCheckedTypes() {
        label("Work")
        val list = search("").findViewById<ListView>(android.R.id.list)
        // An empty query does not filter by name, so every row of the checked types is listed, in
        // exactly this order.
        waitUntil { rows(list) == listOf("Labels", "Mail", "Maps", "Anna", "Mark", "Work") }
    }
}
