/*
 * Drives the list activities under Robolectric and checks what their rows, popup menus and dialogs
 * show and start. setUp installs three apps before each test. Each test then opens an activity
 * through open, reads its rows with Screens.rows, and uses Screens.waitUntil where a menu choice
 * or a result makes the list reload off the main thread. The db and prefs getters fetch the helper
 * and default preferences on each use, so they follow the application of the current test.
 */
package com.talbeTro.lite.labelList

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ListView
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.LabelListActivity
import com.talbeTro.lite.TestData
import com.talbeTro.lite.filter.Filter
import com.talbeTro.lite.labelList.Screens.rows
import com.talbeTro.lite.labelList.Screens.waitUntil
import com.talbeTro.lite.labelList.main.LabelListAppsActivity
import com.talbeTro.lite.labelList.main.LabelListBookmarksActivity
import com.talbeTro.lite.labelList.main.LabelListContactsActivity
import com.talbeTro.lite.labelList.main.LabelListShortcutsActivity
import com.talbeTro.lite.labelList.main.LabelListType
import com.talbeTro.lite.model.Label
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {

    /**
     * A getter rather than a stored value, so each access asks for the helper belonging to the
     * current TestData.app.
     */
    private val db get() = BrileLixApplication.getDatabaseHelper(TestData.app)
    private val prefs get() = android.preference.PreferenceManager.getDefaultSharedPreferences(TestData.app)

    @Before
    fun setUp() {
        // The lower-case clock lets the name sort show that it ignores case: the expected order is
        // clock, Labels, Maps, Notes, not the capitals first.
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.clock", "clock")
        TestData.installApp("com.example.notes", "Notes")
    }

    @After
    fun tearDown() {
        // Koin's context is global, not per test, and stopping it here leaves none running when
        // the next test starts.
        stopKoin()
    }

    /**
     * A null intent leaves Robolectric to build its default one; setup drives the activity to the
     * resumed state before the instance is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun list(activity: Activity) = activity.findViewById<ListView>(android.R.id.list)

    /**
     * Finds the id of the item with that label among those db lists for type 0; first throws
     * NoSuchElementException when no item has that label.
     */
    private fun appId(name: String) = db.getItems(0.toShort()).first { it.label == name }.id

    @Test
    fun appsListSortsAndKeepsTheOrderPerMode() {
        // Starring Notes before the screen opens puts it ahead of the rest in the default order:
        // Notes, then clock, Labels and Maps by name.
        db.updateStarred(0.toShort(), appId("Notes"), true)
        val apps = open(LabelListAppsActivity::class.java)
        assertEquals(listOf("Notes", "clock", "Labels", "Maps"), rows(list(apps)))

        // The sort item opens a popup with two keys. Picking the second, Name, takes the star out
        // of the front, and the list reloads in the background.
        shadowOf(apps).clickMenuItem(R.id.menu_sort)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Starred first", "Name"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title })
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        waitUntil { rows(list(apps)) == listOf("clock", "Labels", "Maps", "Notes") }

        // kept for the apps mode only; a saved order is merged with the mode's default keys
        assertEquals(listOf("clock", "Labels", "Maps", "Notes"), rows(list(open(LabelListAppsActivity::class.java))))
        // The contacts mode still has no saved order, so the apps mode's choice stayed under the
        // apps key.
        assertEquals(0, Filter.load(prefs, LabelListType.CONTACTS.ordinal.toShort()).sortOrder.size)
        // Saves 9, 0 under the contacts key. The activity is expected to keep only 0 and then
        // append 1, which gives 0, 1.
        Filter.save(shortArrayOf(9, 0), prefs, LabelListType.CONTACTS.ordinal.toShort())
        assertArrayEquals(shortArrayOf(0, 1), open(LabelListContactsActivity::class.java).sortOrder)
    }

    @Test
    fun rowClickStartsTheAppAndItsActionsButtonOffersLabelsAndActions() {
        val apps = open(LabelListAppsActivity::class.java)
        // The component that a row click should start: the package followed by .Main as its
        // activity class.
        val maps = ComponentName("com.example.maps", "com.example.maps.Main")
        val row = rows(list(apps)).indexOf("Maps")
        // Clicks by the index of Maps among the shown labels, so the test does not depend on where
        // the sort puts it.
        list(apps).performItemClick(null, row, 0)
        assertEquals(maps, shadowOf(apps).nextStartedActivity.component)

        // Builds the row's view straight from the adapter and clicks its actions button. Only the
        // first two popup entries are checked, so more actions may follow them.
        list(apps).adapter.getView(row, null, list(apps)).findViewById<View>(R.id.actions).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val titles = (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() }
        assertEquals(listOf("Labels", "Open"), titles.take(2))
        // Open, at index 1, starts the same component as a plain row click. Labels, at index 0,
        // opens a dialog titled with the item's name.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        assertEquals(maps, shadowOf(apps).nextStartedActivity.component)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertEquals("Maps", shadowOf(ShadowDialog.getLatestDialog()).title)
    }

    @Test
    fun homeItemListsTheOtherModesAndOpensOne() {
        val apps = open(LabelListAppsActivity::class.java)
        shadowOf(apps).clickMenuItem(android.R.id.home)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val titles = (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() }
        // The apps mode is not among the four entries, since the popup lists the other modes only.
        assertEquals(listOf("Contacts", "Labels", "Search", "Shortcuts"), titles)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(titles.indexOf("Contacts")))
        assertEquals(LabelListContactsActivity::class.java.name, shadowOf(apps).nextStartedActivity.component!!.className)
    }

    @Test
    fun itemExtrasShowTheItemsLabelsOnceAndAcrossRecreation() {
        // insertLabel is expected to fill in the label's id, which the assertion below reads
        // through work.id.
        val work = Label().apply { name = "Work" }.also { db.insertLabel(it) }
        // The type, id and label extras ask the apps screen to open the label dialog for that item
        // as soon as it starts.
        val intent = Intent(TestData.app, LabelListAppsActivity::class.java)
            .putExtra("type", 0.toShort()).putExtra("id", appId("Maps")).putExtra("label", "Maps")
        val controller = Robolectric.buildActivity(LabelListAppsActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Maps", shadowOf(dialog).title)
        (shadowOf(dialog).view as ListView).performItemClick(null, 0, 0)
        assertEquals(listOf("Maps"), db.getItems(work.id!!).map { it.label })

        // A pause and resume must not show the dialog a second time. A recreation must restore it,
        // still titled Maps and with the tick kept.
        controller.pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        controller.recreate()
        val restored = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(restored.isShowing)
        assertEquals("Maps", shadowOf(restored).title)
        assertTrue((shadowOf(restored).view as ListView).isItemChecked(0))
    }

    @Test
    fun addedShortcutAppearsInTheList() {
        val shortcuts = open(LabelListShortcutsActivity::class.java)
        assertEquals(View.VISIBLE, shortcuts.findViewById<View>(R.id.empty_text).visibility)
        // The plus item starts a chooser for a result, and the intent it wraps asks for
        // ACTION_CREATE_SHORTCUT.
        shadowOf(shortcuts).clickMenuItem(R.id.menu_plus)
        val request = shadowOf(shortcuts).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_SHORTCUT,
            request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // Returns a shortcut named Call home that wraps a dial intent. The list then reloads in
        // the background, hence waitUntil.
        val result = Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_DIAL))
        shadowOf(shortcuts).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitUntil { rows(list(shortcuts)) == listOf("Call home") }
        assertEquals(View.GONE, shortcuts.findViewById<View>(R.id.empty_text).visibility)
    }

    @Test
    fun bookmarksAreEmptyWhereTheProviderIsGone() {
        // Expects no rows, rather than a crash, where no bookmarks provider is present.
        assertEquals(emptyList<String>(), rows(list(open(LabelListBookmarksActivity::class.java))))
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    fun theReminderShowsTheAppsLabelsUnderItsName() {
        // On the large-screen qualifiers, starting LabelListActivity with Maps' type and id is
        // expected to schedule an alarm.
        db.insertLabel(Label().apply { name = "Work" })
        open(LabelListActivity::class.java, Intent().putExtra("type", 0.toShort()).putExtra("id", appId("Maps")))
        val alarm = shadowOf(TestData.app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        // The saved intent of the alarm's pending intent is expected to open the apps screen with
        // Maps' label dialog showing.
        open(LabelListAppsActivity::class.java, shadowOf(alarm!!.operation).savedIntent)
        assertEquals("Maps", shadowOf(ShadowDialog.getLatestDialog()).title)
    }
}
