/*
 * Covers the shortcut flow: CreateShortcutActivity's two choosers, the result intent it returns,
 * LabelShortcut opening a label's items as a grid or list, and the preferences dialog that colours
 * those items. setUp installs Maps and Notes and links every type-0 item except the one labelled
 * Labels to a new Work label. Dialogs are found through their fragments' tags and rows through
 * adapters of BaseItem. Each click that posts work is followed by idle before results are read.
 */
package com.talbeTro.lite.shortcut

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.TestData
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.dialogs.ColorPickerDialogCreator
import com.talbeTro.lite.model.Label
import com.talbeTro.lite.preferences.LabelShortcutSkinDialogCreator
import com.talbeTro.lite.preferences.PreferencesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(TestData.app)
    private val db get() = BrileLixApplication.getDatabaseHelper(TestData.app)

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.notes", "Notes")
        val work = Label().apply { name = "Work"; db.insertLabel(this) }
        // Skipping the item labelled Labels leaves Work holding Maps and Notes only.
        db.getItems(0.toShort()).filter { it.label != "Labels" }.forEach { AppLabelDao.insert(db.db, it.id, 0, work.id!!) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth first, each view before its children, so single() and indexed picks see views in
     * layout order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun ok(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Builds CreateShortcutActivity but aims the intent at the named component. The default is the
     * class itself, and LABEL_SHORTCUT_ALIAS reaches the same class under its own name.
     */
    private fun start(component: String = CreateShortcutActivity::class.java.name) =
        Robolectric.buildActivity(CreateShortcutActivity::class.java,
            Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(TestData.app, component)).setup().get()

    /**
     * The casts throw if no fragment has that tag or its dialog is not an AlertDialog.
     */
    private fun dialog(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    /** The chooser's item list, after choosing the type at typePosition when there is one. */
    private fun items(activity: FragmentActivity, typePosition: Int? = null): ListView {
        // With a position, picks that entry in the type chooser first. Without one, the parent
        // chooser must already be up, as it is for the label alias.
        typePosition?.let { dialog(activity, "ChooseAbcShortcutDialogCreator").listView.performItemClick(null, it, 0) }
        idle()
        return dialog(activity, "ChooseAbcShortcutParentDialogCreator").findViewById(R.id.itemsList)
    }

    private fun labels(list: AbsListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as BaseItem).label }

    private fun row(list: AbsListView, label: String) = list.adapter.getView(labels(list).indexOf(label), null, list)

    /**
     * indexOf gives -1 for an absent label, so the label must be listed before it can be chosen.
     */
    private fun choose(list: AbsListView, label: String) = labels(list).indexOf(label).let {
        list.performItemClick(null, it, list.adapter.getItemId(it))
    }

    private fun result(activity: Activity) = shadowOf(activity).resultIntent

    /**
     * By default opens the first item db lists for type 3 through the LABELS type's intent, with
     * test as its text.
     */
    private fun openLabel(launch: Intent = ItemType.LABELS.createIntent(TestData.app, db.getItems(3.toShort())[0], "test")) =
        Robolectric.buildActivity(LabelShortcut::class.java, launch).setup().get()

    /**
     * The cast fails when the content's first child is not the requested kind, which tells a grid
     * from a list.
     */
    private inline fun <reified T : AbsListView> content(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as T

    private fun texts(list: AbsListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text)
    }

    @Test
    fun choosingATypeAndAnItemReturnsAShortcutThatLaunchesIt() {
        val activity = start()
        // Notes is in the list for the first type, and choosing it completes the shortcut.
        choose(items(activity, 0), "Notes")

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Notes", result(activity).getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        assertTrue(result(activity).getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON) != null)
        val launch = result(activity).getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        assertEquals("com.example.notes/com.example.notes.Main", launch.component!!.flattenToString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLabelsShortcutOpensLabelShortcutWithItsItemsAsAGrid() {
        val activity = start(CreateShortcutActivity.LABEL_SHORTCUT_ALIAS)
        val list = items(activity)
        // Unticking show text before the choice leaves the shortcut's grid cells with empty text.
        dialog(activity, "ChooseAbcShortcutParentDialogCreator").findViewById<CheckBox>(R.id.show_text).isChecked = false
        // Label rows here offer neither a rename nor an icon button.
        assertEquals(listOf(View.GONE, View.GONE),
            listOf(R.id.renameButton, R.id.changeIconButton).map { row(list, "Work").findViewById<View>(it).visibility })
        choose(list, "Work")

        // Starts LabelShortcut from the returned shortcut intent alone, so that intent must carry
        // the label.
        val shortcut = openLabel(result(activity).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)!!)
        val grid = content<GridView>(shortcut)
        assertEquals("Work", shortcut.title)
        assertEquals(listOf("Maps", "Notes"), labels(grid))
        assertEquals(listOf("", ""), texts(grid).map { it.text.toString() })
        grid.performItemClick(null, 1, grid.adapter.getItemId(1))
        assertEquals("com.example.notes/com.example.notes.Main",
            shadowOf(shortcut).nextStartedActivity.component!!.flattenToString())
    }

    @Test
    fun asAListPerTheSettingAndFiveColumnsNarrowTheCells() {
        prefs.edit().putBoolean(LabelShortcut.AS_LIST, true).commit()
        assertEquals(listOf("Maps", "Notes"), texts(content<ListView>(openLabel())).map { it.text.toString() })

        prefs.edit().putBoolean(LabelShortcut.AS_LIST, false).commit()
        val width = content<GridView>(openLabel()).requestedColumnWidth
        prefs.edit().putBoolean("use_5_columns_shortcuts", true).commit()
        val narrow = content<GridView>(openLabel()).requestedColumnWidth
        // Five columns narrow the requested column width by 7 dp converted to pixels; at a density
        // of 2.0, for example, the difference is 14 pixels.
        assertEquals((7 * TestData.app.resources.displayMetrics.density).toInt(), width - narrow)
    }

    @Test
    fun renameAndChangeIconFromTheChooser() {
        val activity = start()
        val list = items(activity, 0)
        row(list, "Maps").findViewById<View>(R.id.renameButton).performClick()
        idle()
        val rename = dialog(activity, "renameApp")
        // The rename dialog, found under the tag renameApp, must hold exactly one EditText.
        views(rename.window!!.decorView).filterIsInstance<EditText>().single().setText("Atlas")
        ok(rename)
        // The renamed item sorts again: Atlas now comes ahead of Labels and Notes.
        assertEquals(listOf("Atlas", "Labels", "Notes"), labels(list))

        row(list, "Atlas").findViewById<View>(R.id.changeIconButton).performClick()
        // Picks the second entry of the icon menu. The icon then stored for Atlas in the apps
        // table must match the returned shortcut icon pixel for pixel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        choose(list, "Atlas")
        // moveToFirst and getBlob(0) read the first row's icon, so a query with no row fails here.
        val stored = db.db.rawQuery("SELECT icon FROM apps WHERE name = 'Atlas'", null).use { it.moveToFirst(); it.getBlob(0) }
        val icon = result(activity).getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)!!
        assertTrue(icon.sameAs(BitmapFactory.decodeByteArray(stored, 0, stored.size)))
        assertEquals("Atlas", result(activity).getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
    }

    @Test
    fun cancellingFinishesTheActivity() {
        val activity = start()
        // Cancelling either chooser finishes the activity, and the second run reaches the parent
        // chooser before cancelling it.
        dialog(activity, "ChooseAbcShortcutDialogCreator").cancel()
        idle()
        assertTrue(activity.isFinishing)

        val second = start()
        items(second, 0)
        dialog(second, "ChooseAbcShortcutParentDialogCreator").cancel()
        idle()
        assertTrue(second.isFinishing)
    }

    /** The preferences screen, and its label-shortcut colours dialog's picker opened on the text typed. */
    private fun picker(typed: String? = null): Pair<FragmentActivity, ColorPickerDialogCreator> {
        val host = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        // The screen is a framework PreferenceFragment found through fragmentManager, while the
        // dialogs below are support fragments found through supportFragmentManager.
        val screen = host.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        // Calls the preference's click listener directly, as a tap on it would.
        screen.findPreference("label_shortcut_colors").let { it.onPreferenceClickListener.onPreferenceClick(it) }
        idle()
        // Text typed into the title colour field before the picker opens decides the colour the
        // picker starts on.
        typed?.let { dialog(host, "skin").findViewById<EditText>(R.id.title_color).setText(it) }
        dialog(host, "skin").findViewById<View>(R.id.choose_title).performClick()
        idle()
        return host to host.supportFragmentManager.findFragmentByTag("ColorPickerDialogCreator") as ColorPickerDialogCreator
    }

    @Test
    fun aColourPickedInTheSkinDialogIsSavedAndColoursTheItems() {
        val (host, picker) = picker()
        val bars = views(picker.dialog!!.window!!.decorView).filterIsInstance<SeekBar>()
        // The four bars take 255, 0, 160 and 255, and the field then reads ff00a0ff, two hex
        // digits each: ff, 00, a0, ff, in the alpha, red, green, blue order that parseColor reads
        // below.
        listOf(255, 0, 160, 255).forEachIndexed { i, value -> bars[i].progress = value }
        ok(picker.dialog as AlertDialog)
        assertEquals("ff00a0ff", dialog(host, "skin").findViewById<EditText>(R.id.title_color).text.toString())
        // Confirming the skin dialog saves the same text under ITEMS_TEXT_COLOR, and a newly
        // opened label grid paints its first item's text in that colour.
        ok(dialog(host, "skin"))
        assertEquals("ff00a0ff", prefs.getString(LabelShortcutSkinDialogCreator.ITEMS_TEXT_COLOR, null))

        assertEquals(Color.parseColor("#ff00a0ff"), texts(content<GridView>(openLabel()))[0].currentTextColor)
    }

    @Test
    fun aColourThatDoesNotParseOpensThePickerOnGray() {
        // Text that does not parse as a colour opens the picker on Color.GRAY.
        assertEquals(Color.GRAY, picker("not a colour").second.color)
    }
}
