/*
 * Works a label's edit dialog and an item's slide menu through LabelListActivity under
 * Robolectric, and checks each step in the database. start() opens the activity with the "type"
 * and "id" extras; given an item, it opens that item's slide menu. dialog() and click() drive the
 * latest alert dialog, tapRow() clicks a list row, page() finds a page of the slide menu's pager
 * and actionBar() finds the menu of the contextual action bar. The helpers that act idle the main
 * looper afterwards, so that posted work has run before the asserts.
 */
package com.talbeTro.lite

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import com.talbeTro.R
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.labelList.slide.ChooseItemsFragment
import com.talbeTro.lite.labelList.slide.ChooseLabelFragment
import com.talbeTro.lite.labelList.slide.ItemDetailSlideFragment
import com.talbeTro.lite.model.Label
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 4-6 through LabelListActivity: new and edited labels, an item's slide menu, sharing. */
@RunWith(RobolectricTestRunner::class)
class ItemDetailAndLabelTest {

    /**
     * A getter, so the application's current helper is read on each use.
     */
    private val db get() = BrileLixApplication.dbHelper
    private var app = 0L

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        // The id of the Maps app, which most tests open with start(0, app).
        app = db.getItems(0.toShort()).first { it.label == "Maps" }.id
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Both extras default to -1, and the type is passed as a Short.
     */
    private fun start(type: Int = -1, id: Long = -1): LabelListActivity {
        val intent = Intent(TestData.app, LabelListActivity::class.java)
            .putExtra("type", type.toShort()).putExtra("id", id)
        return Robolectric.buildActivity(LabelListActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun click(d: AlertDialog, which: Int = DialogInterface.BUTTON_POSITIVE) {
        d.getButton(which).performClick()
        idle()
    }

    private fun tapRow(list: ListView, position: Int) {
        // performItemClick needs a view for the row, so one is made from the adapter.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /** The slide menu's pager page of class T. */
    private inline fun <reified T> page(activity: LabelListActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.slide_menu)!!.childFragmentManager.fragments.filterIsInstance<T>().single()

    private fun staticLabel(name: String) = Label().apply { this.name = name; db.insertLabel(this) }.id!!

    private fun labelCount() = DatabaseUtils.queryNumEntries(db.db, "labels")

    /**
     * The contextual action bar must hold exactly one ActionMenuView, or single() fails.
     */
    private fun actionBar(activity: LabelListActivity) = activity.findViewById<ViewGroup>(androidx.appcompat.R.id.action_context_bar)
        .let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ActionMenuView>().single() }

    @Test
    fun newDynamicLabelIsSavedWithItsTypesAndOwnSort() {
        EditLabelDialog.show(start())
        val edit = dialog()
        edit.findViewById<EditText>(R.id.name).setText(" Games ")
        edit.findViewById<View>(R.id.dynamic_radio).performClick()
        edit.findViewById<View>(R.id.chooseTypesButton).performClick()
        idle()
        // bookmarks are not offered on this SDK: apps 0, contacts 1, labels 2, shortcuts 3
        dialog().also { tapRow(it.listView, 0); tapRow(it.listView, 1); click(it) }
        edit.findViewById<View>(R.id.custom_sort_check_box).performClick()
        edit.findViewById<View>(R.id.chooseSortButton).performClick()
        idle()
        // the global sort (starred, name) comes first: drop starred, add type
        dialog().also { tapRow(it.listView, 0); tapRow(it.listView, 2); click(it) }
        click(edit)

        assertFalse(edit.isShowing)
        // The new label is the first row of the label cursor, since this test stores no other
        // label.
        val label = db.loadDynamicLabel(db.getLabelCursor(null).use { it.moveToFirst(); it.getLong(0) })!!
        // The name was typed with spaces around it and is saved without them.
        assertEquals("Games", label.name)
        assertTrue(label.isDynamic)
        // Rows 0 and 1, apps and contacts, come out as itemTypes 0 and 2, because index 1,
        // bookmarks, is not offered.
        assertArrayEquals(booleanArrayOf(true, false, true, false, false), label.itemTypes)
        // The sort dialog lists the current order first: [STARRED, NAME] gives the keys [1, 0, 2].
        // Tapping row 0 removes 1 and tapping row 2 adds 2, which leaves [0, 2], name then type.
        assertArrayEquals(intArrayOf(0, 2), label.sortState!!.types)
    }

    @Test
    fun emptyOrDuplicateNameIsRefusedAndTheDialogStaysOpen() {
        staticLabel("Work")
        val activity = start()
        EditLabelDialog.show(activity)
        idle()
        val edit = dialog()
        // Saving with an empty name shows NameMandatoryDialog under the tag "name".
        click(edit)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("name") is EditLabelDialog.NameMandatoryDialog)

        edit.findViewById<EditText>(R.id.name).setText("Work")
        click(edit)
        // A duplicate name shows the already-exists message instead.
        assertEquals(activity.getString(R.string.label_already_exists), shadowOf(dialog()).message)
        assertTrue(edit.isShowing)
        // The edit dialog stays open, and only the first label is stored.
        assertEquals(1, labelCount())
    }

    @Test
    fun existingLabelIsRenamedUnderItsId() {
        val id = staticLabel("Work")
        // create(id) opens the dialog on an existing label.
        EditLabelDialog.create(id).show(start().supportFragmentManager, "edit")
        idle()
        val edit = dialog()
        edit.findViewById<EditText>(R.id.name).setText("Office")
        click(edit)
        // The rename keeps the id, and the label stays static; no second row is added.
        assertEquals("Office", db.loadDynamicLabel(id)!!.name)
        assertFalse(db.loadDynamicLabel(id)!!.isDynamic)
        assertEquals(1, labelCount())
    }

    @Test
    fun labelsTabLinksTheItemAndTheStarIsWritten() {
        val home = staticLabel("Home")
        val work = staticLabel("Work")
        val activity = start(0, app)
        // The tab lists Home, then Work, so tapping row 1 links Maps to Work.
        val labels = page<ChooseLabelFragment>(activity)
        val list = labels.view as ListView
        tapRow(list, 1)
        assertEquals(listOf("Maps"), db.getItems(work).map { it.label })

        val menu = actionBar(activity)
        // Maps is filed under Home directly in the database, behind the tab, so only a reload can
        // show that row as ticked.
        AppLabelDao.insert(db.db, app, 0, home)
        // Starring through the menu writes the star and then requeries.
        menu.menu.performIdentifierAction(R.id.starCheck, 0)
        idle()
        assertTrue(db.getItemCursor(0.toShort(), app)!!.isStarred())
        // the requery after the star reloaded the tab from the database
        assertTrue((labels.view as ListView).isItemChecked(0))

        // A second tap on Work unlinks the item again.
        tapRow(labels.view as ListView, 1)
        assertEquals(emptyList<String>(), db.getItems(work).map { it.label })

        // closing the slide menu ends its action mode and takes it, with its pages, off the screen
        activity.supportFragmentManager.fragments.filterIsInstance<ItemDetailSlideFragment>().single().closeFragment()
        idle()
        // Neither the slide fragment nor its labels page is left in the fragment manager.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ItemDetailSlideFragment || it is ChooseLabelFragment })
    }

    @Test
    fun theSlideMenuShowsItsStarAndItsStateInTheBar() {
        val activity = start(0, app)
        // A lambda, so that each call finds the star's view in the bar as it is at that moment.
        val star = { actionBar(activity).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) } }
            .filterIsInstance<ActionMenuItemView>().single { it.itemData.itemId == R.id.starCheck } }
        star().performClick()
        idle()
        assertTrue(db.getItemCursor(0.toShort(), app)!!.isStarred())
        // After the click, the star shows the starred drawable.
        assertEquals(R.drawable.zzz_menu_starred, shadowOf(star().itemData.icon).createdFromResId)
    }

    @Test
    fun itemsTabListsANumberFiledUnderTheLabelTicked() {
        TestData.registerContacts()
        TestData.addContact("Ann", phones = mapOf("555" to Phone.TYPE_MOBILE))
        val work = staticLabel("Work")
        // Ann's number is the only type 4 item, and it is filed under Work with type 4.
        AppLabelDao.insert(db.db, db.getItems(4.toShort()).single().id, 4, work)
        // Type 3 opens the slide menu of the label Work itself.
        val activity = start(3, work)
        val items = page<ChooseItemsFragment>(activity).view as ListView
        // The number is the last row of the items tab, and it is ticked because it is in Work.
        val number = items.adapter.count - 1
        assertTrue(items.isItemChecked(number))
        // Unticking the row removes the number from the label.
        tapRow(items, number)
        assertEquals(emptyList<String>(), db.getItems(work).map { it.label })
    }

    @Test
    fun renameFromTheActionButtons() {
        val activity = start(0, app)
        activity.findViewById<View>(R.id.menu_rename).performClick()
        idle()
        // The rename dialog's view is a bare EditText.
        val rename = dialog()
        (shadowOf(rename).view as EditText).setText("Atlas")
        click(rename)
        idle()
        // The new name is stored on the app's item.
        assertEquals("Atlas", db.getItemCursor(0.toShort(), app)!!.label)
    }

    /**
     * Opens the share dialog and, for HTML, ticks both "use HTML" and "add QR code" before
     * confirming. It returns the intent wrapped inside the chooser that was started.
     */
    private fun share(activity: LabelListActivity, html: Boolean): Intent {
        activity.findViewById<View>(R.id.menu_share).performClick()
        idle()
        val share = dialog()
        if (html) {
            share.findViewById<CheckBox>(R.id.use_html).performClick()
            share.findViewById<CheckBox>(R.id.add_qr_code).performClick()
        }
        click(share)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser carries the send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun sharedTextNamesTheItemAndItsLink() {
        val activity = start(0, app)
        val link = "https://play.google.com/store/apps/details?id=com.example.maps"
        val plain = share(activity, false)
        assertEquals("text/plain", plain.type)
        // Plain text is the item's name, a newline, then the market link built from the app's
        // package.
        assertEquals("Maps\n$link", plain.getStringExtra(Intent.EXTRA_TEXT))

        val html = share(activity, true).getStringExtra(Intent.EXTRA_HTML_TEXT)!!
        // The HTML holds the name in bold, then the link as both href and text, then the QR image.
        assertTrue(html, html.startsWith("<b>Maps</b><br/><a href=\"$link\">$link</a><br/><img src="))
        // The image's chl parameter is the market link URL-encoded, with ':' as %3A, '/' as %2F,
        // '?' as %3F and '=' as %3D.
        assertTrue(html, html.endsWith("chl=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.example.maps\"/>"))
    }

    @Test
    fun qrCodeWithoutTheEncoderShowsTheNotFoundDialog() {
        // checkActivities(true) makes starting an activity that nothing answers throw, as on a
        // device with no QR encoder installed.
        shadowOf(TestData.app).checkActivities(true)
        shadowOf(TestData.app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        val activity = start(0, app)
        activity.findViewById<View>(R.id.menu_share).performClick()
        idle()
        // The neutral button asks for a QR code, and with no app to take the request the not-found
        // dialog appears.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getString(R.string.BarcodeScanner_not_found_message), shadowOf(dialog()).message)
    }
}
