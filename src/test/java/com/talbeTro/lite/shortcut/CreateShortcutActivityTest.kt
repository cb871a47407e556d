package com.talbeTro.lite.shortcut

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.TestData
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.model.Label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class CreateShortcutActivityTest {

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.notes", "Notes")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(component: String = CreateShortcutActivity::class.java.name) =
        Robolectric.buildActivity(CreateShortcutActivity::class.java,
            Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(TestData.app, component)).setup().get()

    private fun dialog(activity: CreateShortcutActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    /** The item list of the chooser's second step, after choosing the type at typePosition. */
    private fun items(activity: CreateShortcutActivity, typePosition: Int? = null): ListView {
        if (typePosition != null) {
            val types = dialog(activity, "ChooseAbcShortcutDialogCreator").listView
            types.performItemClick(null, typePosition, 0)
            idle()
        }
        return dialog(activity, "ChooseAbcShortcutParentDialogCreator").findViewById(R.id.itemsList)
    }

    private fun choose(list: ListView, label: String) {
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as BaseItem).label == label }
        list.performItemClick(null, position, list.adapter.getItemId(position))
    }

    @Test
    fun choosingATypeAndAnItemReturnsAShortcutThatLaunchesIt() {
        val activity = start()
        choose(items(activity, 0), "Notes")

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Notes", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        assertNotNull(result.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON))
        val launch = result.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        assertEquals("com.example.notes/com.example.notes.Main", launch.component!!.flattenToString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLabelsShortcutOpensLabelShortcutWithItsItemsAndATapLaunchesOne() {
        val db = BrileLixApplication.getDatabaseHelper(TestData.app)
        val work = Label().apply { name = "Work"; db.insertLabel(this) }
        db.getItems(0.toShort()).forEach { AppLabelDao.insert(db.db, it.id, 0, work.id!!) }
        val activity = start(CreateShortcutActivity.LABEL_SHORTCUT_ALIAS)
        val list = items(activity)
        dialog(activity, "ChooseAbcShortcutParentDialogCreator").findViewById<CheckBox>(R.id.show_text).isChecked = false
        val row = list.adapter.getView(0, null, list)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.renameButton, R.id.changeIconButton).map { row.findViewById<View>(it).visibility })
        choose(list, "Work")

        val launch = shadowOf(activity).resultIntent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        assertEquals(LabelShortcut::class.java.name, launch.component!!.className)
        val shortcut = Robolectric.buildActivity(LabelShortcut::class.java, launch).setup().get()
        val grid = shortcut.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GridView
        assertEquals("Work", shortcut.title)
        val cells = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        assertEquals(listOf("", ""), cells.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals(listOf("Maps", "Notes"), cells.indices.map { (grid.adapter.getItem(it) as BaseItem).label })
        grid.performItemClick(null, 1, grid.adapter.getItemId(1))
        assertEquals("com.example.notes/com.example.notes.Main",
            shadowOf(shortcut).nextStartedActivity.component!!.flattenToString())
    }

    @Test
    fun renameAndChangeIconFromTheChooser() {
        val activity = start()
        val list = items(activity, 0)
        fun row(label: String) = list.adapter.getView(
            (0 until list.adapter.count).first { (list.adapter.getItem(it) as BaseItem).label == label }, null, list)

        row("Maps").findViewById<TextView>(R.id.renameButton).performClick()
        idle()
        val rename = dialog(activity, "renameApp")
        views(rename.window!!.decorView).filterIsInstance<EditText>().single().setText("Atlas")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Atlas", "Notes"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as BaseItem).label })

        row("Atlas").findViewById<TextView>(R.id.changeIconButton).performClick()
        val apps = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(apps).clickOnItem(1)
        idle()
        choose(list, "Atlas")
        val db = BrileLixApplication.getDatabaseHelper(TestData.app)
        val stored = db.db.rawQuery("SELECT icon FROM apps WHERE name = 'Atlas'", null).use { it.moveToFirst(); it.getBlob(0) }
        val icon = shadowOf(activity).resultIntent.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)!!
        assertTrue(icon.sameAs(BitmapFactory.decodeByteArray(stored, 0, stored.size)))
        assertEquals("Atlas", shadowOf(activity).resultIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun cancellingFinishesTheActivity() {
        val activity = start()
        dialog(activity, "ChooseAbcShortcutDialogCreator").cancel()
        idle()
        assertTrue(activity.isFinishing)

        val second = start()
        items(second, 0)
        dialog(second, "ChooseAbcShortcutParentDialogCreator").cancel()
        idle()
        assertTrue(second.isFinishing)
    }
}
