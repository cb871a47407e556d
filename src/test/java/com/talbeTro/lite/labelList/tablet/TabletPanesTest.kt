/*
 * Exercises LabelListActivity on a large landscape screen, where labels, items and item detail sit
 * side by side. setUp installs Maps and Clock, makes a Home label holding both and an empty Work
 * label, and starts the activity with an empty intent. A test that needs another start calls start
 * again, which replaces activity. The helpers find views by id through the current activity and
 * read rows from the adapters' AbcCursor or ListItem objects. A click is followed by idle, so the
 * main-looper work it posts has run before the assertions.
 */
package com.talbeTro.lite.labelList.tablet

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.LabelListActivity
import com.talbeTro.lite.ListItem
import com.talbeTro.lite.TestData
import com.talbeTro.lite.db.AbcCursor
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.filter.Filter
import com.talbeTro.lite.labelList.main.LabelListAppsActivity
import com.talbeTro.lite.model.Label
import com.talbeTro.lite.sort.SortState
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** LabelListActivity on a large screen: the labels, items and item detail panes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-large-land")
class TabletPanesTest {

    /**
     * Set in setUp before each test. start replaces activity, so the helpers always read the
     * latest instance.
     */
    private lateinit var db: DatabaseHelperBasic
    private lateinit var activity: LabelListActivity
    private lateinit var home: Label
    private lateinit var work: Label

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.clock", "Clock")
        db = BrileLixApplication.getDatabaseHelper(TestData.app)
        // Home is made first, so it is the first label and is the one selected at start.
        home = label("Home", "Maps", "Clock")
        work = label("Work")
        start(Intent())
    }

    private fun start(intent: Intent) {
        activity = Robolectric.buildActivity(LabelListActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun appId(name: String) = db.getItems(0.toShort()).first { it.label == name }.id

    /**
     * Inserts the label, then links each named app to it through AppLabelDao with 0 as the type.
     * The links need the id that insertLabel is expected to set.
     */
    private fun label(name: String, vararg apps: String) = Label().apply {
        this.name = name
        db.insertLabel(this)
        apps.forEach { AppLabelDao.insert(db.db, appId(it), 0, id!!) }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun pane(id: Int): View = view(id)

    private fun list(paneId: Int) = pane(paneId).findViewById<ListView>(android.R.id.list)

    /**
     * The panes' adapters hand out AbcCursor objects, and each label is read before the next
     * getItem call.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as AbcCursor).label }

    /**
     * The detail pane's label lists hold ListItem objects, whose names are read directly.
     */
    private fun labels(listId: Int) = view<ListView>(listId).let { l -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as ListItem).name } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks a row with its adapter id, as a touch would, so the detail pane shows that item.
     */
    private fun showItem(position: Int) {
        val items = list(R.id.items)
        items.performItemClick(null, position, items.adapter.getItemId(position))
        idle()
    }

    /** Ticks the labels at positions in a detail list, through its rows' check boxes. */
    private fun tick(listId: Int, vararg positions: Int) {
        val list = view<ListView>(listId)
        // The row view a fresh adapter call returns is expected to be the check box itself.
        positions.forEach { (list.adapter.getView(it, null, list) as CheckBox).performClick() }
    }

    /**
     * keep says whether the sort dialog should carry a check box, with null meaning none. When
     * keep is given, the box is set before the entry at position choice is picked.
     */
    private fun chooseSort(paneId: Int, keep: Boolean?, choice: Int) {
        pane(paneId).findViewById<View>(R.id.sort).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog's custom view, or null when the dialog has none.
        val box = shadowOf(dialog).view as CheckBox?
        assertEquals(keep != null, box != null)
        keep?.let { box!!.isChecked = it }
        shadowOf(dialog).clickOnItem(choice)
        idle()
    }

    @Test
    fun theFirstLabelIsSelectedWithItsItems() {
        assertEquals(listOf("Home", "Work"), rows(list(R.id.labels)))
        // The first label is checked, and its items fill the middle pane.
        assertEquals(0, list(R.id.labels).checkedItemPosition)
        assertEquals("Home", pane(R.id.items).findViewById<TextView>(R.id.title).text.toString())
        assertEquals(listOf("Maps", "Clock"), rows(list(R.id.items)))
        // The detail pane shows the label, which is not listed among its own labels.
        assertEquals("Home", view<TextView>(R.id.name).text.toString())
        assertEquals(listOf("Work"), labels(R.id.other_labels))
    }

    @Test
    fun aSelectedItemShowsItsCurrentAndOtherLabels() {
        // Maps' only label is Home, so Work stays in the other list.
        showItem(0)
        assertEquals("Maps", view<TextView>(R.id.name).text.toString())
        assertEquals(listOf("Home"), labels(R.id.current_labels))
        assertEquals(listOf("Work"), labels(R.id.other_labels))
        // An app's extra detail, its package, sits between the star and the move buttons.
        val buttons = view<LinearLayout>(R.id.buttons_layout)
        assertEquals(3, buttons.childCount)
        assertEquals("com.example.maps", (buttons.getChildAt(1) as TextView).text.toString())
        // A row's actions button shows that item too, its detail replacing the one before.
        val items = list(R.id.items)
        items.adapter.getView(1, null, items).findViewById<View>(R.id.actions).performClick()
        assertEquals("Clock", view<TextView>(R.id.name).text.toString())
        assertEquals("com.example.clock", (buttons.getChildAt(1) as TextView).text.toString())
        assertEquals(3, buttons.childCount)
    }

    @Test
    fun movingLabelsRightAndLeftWritesAndShowsTheLinks() {
        showItem(0)
        val maps = appId("Maps")
        // The right move stays disabled until a current label is ticked.
        assertFalse(view<Button>(R.id.move_right).isEnabled)
        tick(R.id.current_labels, 0)
        assertTrue(view<Button>(R.id.move_right).isEnabled)
        // Moving Home to the right unlinks Maps from it. The database then has no checked label
        // for Maps, and Maps leaves Home's items, which leaves Clock.
        view<Button>(R.id.move_right).performClick()
        idle()
        assertTrue(db.getAppsLabelList(maps, 0).none { it.checked })
        assertEquals(emptyList<String>(), labels(R.id.current_labels))
        assertEquals(listOf("Home", "Work"), labels(R.id.other_labels))
        assertEquals(listOf("Clock"), rows(list(R.id.items)))

        // Position 1 of the other list is Work, after Home, which just moved there. Moving it left
        // links Maps to Work alone, and the detail keeps showing Maps although Maps is no longer
        // in Home's items.
        tick(R.id.other_labels, 1)
        view<Button>(R.id.move_left).performClick()
        idle()
        assertEquals(listOf("Work"), db.getAppsLabelList(maps, 0).filter { it.checked }.map { it.name })
        assertEquals(listOf("Work"), labels(R.id.current_labels))
        assertEquals("Maps", view<TextView>(R.id.name).text.toString())
    }

    @Test
    fun theStarWritesAndRefreshesTheList() {
        showItem(1)
        // Starring Clock writes to the database and reloads the items. The row is found by name
        // again, since a reload may change its position.
        view<CheckBox>(R.id.starCheck).performClick()
        idle()
        assertTrue(db.getItemCursor(0.toShort(), appId("Clock"))!!.isStarred())
        val clock = rows(list(R.id.items)).indexOf("Clock")
        assertTrue((list(R.id.items).adapter.getItem(clock) as AbcCursor).isStarred)
        // the detail pane still shows the starred item, its box ticked
        assertEquals("Clock", view<TextView>(R.id.name).text.toString())
        assertTrue(view<CheckBox>(R.id.starCheck).isChecked)
    }

    @Test
    fun thePanesCanBeAddedToAContainer() {
        // A bare container with a generated id replaces the content, so each fragment must inflate
        // its pane without the activity's own layout.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        activity.supportFragmentManager.beginTransaction().add(container.id, ItemDetailFragment())
            .add(container.id, ItemsListFragment()).commitNow()
        // One child per fragment: the name view comes from the detail pane and the sort button
        // from the items pane.
        assertEquals(2, container.childCount)
        assertTrue(container.findViewById<View>(R.id.name) != null && container.findViewById<View>(R.id.sort) != null)
    }

    @Test
    fun theSortIsKeptPerLabelWhenCheckedAndSharedOtherwise() {
        showItem(0)
        // With the box ticked, NAME moves to the front of Home's own filter, giving NAME, STARRED,
        // so Clock now comes before Maps.
        chooseSort(R.id.items, true, SortState.NAME.toInt())
        assertArrayEquals(shortArrayOf(SortState.NAME, SortState.STARRED), db.loadDynamicLabel(home.id!!).filter!!.sortOrder)
        assertEquals(listOf("Clock", "Maps"), rows(list(R.id.items)))

        // Unticking removes Home's own filter and saves TYPE ahead of the earlier NAME, STARRED
        // under key 100. Maps is back ahead of Clock.
        chooseSort(R.id.items, false, SortState.TYPE.toInt())
        assertNull(db.loadDynamicLabel(home.id!!).filter)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertArrayEquals(shortArrayOf(SortState.TYPE, SortState.NAME, SortState.STARRED), Filter.load(prefs, 100).sortOrder)
        assertEquals(listOf("Maps", "Clock"), rows(list(R.id.items)))

        // The labels pane has no box: its sort is stored under the labels' key.
        chooseSort(R.id.labels, null, SortState.TYPE.toInt())
        assertArrayEquals(shortArrayOf(SortState.TYPE, SortState.STARRED, SortState.NAME), Filter.load(prefs, 3).sortOrder)
    }

    /**
     * Skips the first child of tracks and clicks the one child whose title matches; single fails
     * on no match or on more than one.
     */
    private fun action(title: String) {
        val tracks = view<LinearLayout>(R.id.tracks)
        (1 until tracks.childCount).map { tracks.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title).text == title }.performClick()
        idle()
    }

    @Test
    fun theLargeStartShowsTheHomeAboveThePanesAndItsNewLabelFillsThem() {
        // Deletes every label, including those from setUp, and starts again so the panes begin
        // empty.
        db.db.delete("labels", null, null)
        start(Intent())
        val tracks = view<LinearLayout>(R.id.tracks)
        // The six cells, the three panes and tracks children 1 to 6 must all be shown and have
        // some visible area on the large layout.
        val shown = listOf(R.id.cell_1, R.id.cell_2, R.id.cell_3, R.id.cell_4, R.id.cell_5, R.id.cell_6,
            R.id.labels, R.id.items, R.id.itemDetail).map { view<View>(it) } + (1..6).map { tracks.getChildAt(it) }
        shown.forEach { assertTrue(it.isShown && it.getGlobalVisibleRect(Rect())) }
        assertEquals(emptyList<String>(), rows(list(R.id.labels)))

        // Makes a dynamic label named Games. The types dialog is answered by ticking its first
        // entry and confirming it, and then the label dialog itself is confirmed.
        action("New label")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.name).setText("Games")
        dialog.findViewById<View>(R.id.dynamic_radio).performClick()
        dialog.findViewById<View>(R.id.chooseTypesButton).performClick()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().also { shadowOf(it).clickOnItem(0) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Games"), rows(list(R.id.labels)))
        list(R.id.labels).performItemClick(null, 0, list(R.id.labels).adapter.getItemId(0))
        // Selecting Games fills the items pane with Clock, Labels and Maps.
        assertEquals(listOf("Clock", "Labels", "Maps"), rows(list(R.id.items)))

        // the other actions and the cells work as on a phone; an import shows in the panes
        action("Export")
        // Deleting the labels between the export and the import shows that Games comes back from
        // the exported data.
        db.db.delete("labels", null, null)
        action("Import")
        assertEquals(listOf("Games"), rows(list(R.id.labels)))
        // The third cell opens the apps screen, as it would on a phone.
        view<View>(R.id.cell_3).performClick()
        assertEquals(LabelListAppsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anItemNamedByTheIntentIsShownOnce() {
        // An intent naming Clock by type and id shows Clock at start. Choosing Work afterwards
        // must show Work, not Clock again.
        start(Intent().putExtra("type", 0.toShort()).putExtra("id", appId("Clock")))
        assertEquals("Clock", view<TextView>(R.id.name).text.toString())
        list(R.id.labels).performItemClick(null, 1, work.id!!)
        assertEquals("Work", view<TextView>(R.id.name).text.toString())
    }
}
