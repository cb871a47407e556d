/*
 * Drives the launcher activity, LabelListActivity, through Robolectric. home() checks that it is
 * the app's only launcher entry and starts it, and action() taps one of its actions by title. Each
 * test then checks the outcome in the database, in the intents started or in the latest alert
 * dialog. The main looper is idled after each step, so that work posted to it has run before the
 * asserts.
 */
package com.talbeTro.lite

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceFragment
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.talbeTro.R
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.labelList.Screens.waitUntil
import com.talbeTro.lite.labelList.main.LabelListAppsActivity
import com.talbeTro.lite.labelList.main.LabelListType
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

/** Jobs 1 and 2: the launcher activity's home, its cells and its six actions. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val db get() = BrileLixApplication.getDatabaseHelper(TestData.app)

    @Before
    fun setUp() {
        // Maps is installed before every test; the export test files it under a label.
        TestData.installApp("com.example.maps", "Maps")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun home(): Activity {
        val launcher = TestData.app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestData.app.packageName), 0)
        // single() fails unless exactly one launcher activity is declared for the package.
        assertEquals(LabelListActivity::class.java.name, launcher.single().activityInfo.name)
        return Robolectric.buildActivity(LabelListActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun action(home: Activity, title: String) {
        // Child 0 of tracks is skipped. single() fails when no other child carries the title, or
        // when more than one does.
        val tracks = home.findViewById<LinearLayout>(R.id.tracks)
        (1 until tracks.childCount).map { tracks.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title).text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherShowsTheSixCellsAndACellOpensItsList() {
        val home = home()
        val cells = listOf(R.id.cell_text_1, R.id.cell_text_2, R.id.cell_text_3, R.id.cell_text_4,
            R.id.cell_text_5, R.id.cell_text_6).map { home.findViewById<TextView>(it).text.toString() }
        val modes = listOf("LABELS", "SEARCH", "APPS", "BOOKMARKS", "CONTACTS", "SHORTCUTS")
            .map { home.getString(LabelListType.valueOf(it).title) }
        // The six cells show the titles of these modes, in this order.
        assertEquals(modes, cells)

        // The third cell is APPS, so a click on it opens the apps list activity.
        home.findViewById<android.view.View>(R.id.cell_3).performClick()
        assertEquals(LabelListAppsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun newLabelReloadAboutAndPreferences() {
        val home = home()
        action(home, "New label")
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        edit.findViewById<EditText>(R.id.name).setText("Games")
        // The positive button saves the typed name as a new label.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(db.labelAlreadyExists("Games"))

        // Clock is installed after the home screen is up, so it takes Reload apps to bring it into
        // the database.
        TestData.installApp("com.example.clock", "Clock")
        action(home, "Reload apps")
        // The reload does not finish within the click, so the list is polled until it matches. The
        // expected order is by name.
        waitUntil { db.getItems(0.toShort()).map { it.label } == listOf("Clock", "Labels", "Maps") }

        action(home, "About")
        // The About dialog's message gives the version.
        assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        action(home, "Settings")
        // Settings is started for a result, and the same intent then builds PreferencesActivity.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(PreferencesActivity::class.java.name, request.intent.component!!.className)
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java, request.intent).setup().get()
        // The preferences sit in a framework PreferenceFragment, reached through fragmentManager
        // rather than the support manager.
        val screen = settings.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        listOf("useBlackTheme", "show_only_number_contacts", "use_5_columns_shortcuts")
            .forEach { assertTrue(it, screen.findPreference(it) != null) }
        val colors = screen.findPreference("label_shortcut_colors")
        // Clicking the colours preference adds a LabelShortcutSkinDialogCreator under the tag
        // "skin" to the support fragment manager.
        colors.onPreferenceClickListener.onPreferenceClick(colors)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.supportFragmentManager.findFragmentByTag("skin") is LabelShortcutSkinDialogCreator)
    }

    @Test
    fun exportThenImportRestoresLabelsAndTheirItems() {
        val work = Label().apply { name = "Work" }.also { db.insertLabel(it) }.id!!
        AppLabelDao.insert(db.db, db.getItems(0.toShort()).first { it.label == "Maps" }.id, 0, work)
        val home = home()
        action(home, "Export")
        // Export writes the helper's exportFile.
        assertTrue(db.exportFile.isFile)

        db.db.delete("labels", null, null)
        // Both tables are emptied, so that only the import can bring back the label and its link.
        db.db.delete("app_label", null, null)
        action(home, "Import")
        // The label comes back under its old id, with Maps still in it.
        assertEquals("Work", db.getLabelName(work))
        assertEquals(listOf("Maps"), db.getItems(work).map { it.label })
    }
}
