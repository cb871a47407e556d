package com.talbeTro.lite.shortcut

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LabelShortcutTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(TestData.app)
    private lateinit var label: BaseItem

    @Before
    fun setUp() {
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.notes", "Notes")
        val db = BrileLixApplication.getDatabaseHelper(TestData.app)
        val work = Label().apply { name = "Work"; db.insertLabel(this) }
        db.getItems(0.toShort()).forEach { AppLabelDao.insert(db.db, it.id, 0, work.id!!) }
        label = db.getItems(3.toShort()).single()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun open() = Robolectric.buildActivity(LabelShortcut::class.java,
        ItemType.LABELS.createIntent(TestData.app, label, "test")).setup().get()

    private inline fun <reified T : AbsListView> content(activity: LabelShortcut) =
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as T

    private fun texts(list: AbsListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text).text.toString()
    }

    @Test
    fun showsAListPerTheSettingAndFiveColumnsNarrowTheCells() {
        prefs.edit().putBoolean(LabelShortcut.AS_LIST, true).commit()
        assertEquals(listOf("Maps", "Notes"), texts(content<ListView>(open())))

        prefs.edit().putBoolean(LabelShortcut.AS_LIST, false).commit()
        val width = content<GridView>(open()).requestedColumnWidth
        prefs.edit().putBoolean("use_5_columns_shortcuts", true).commit()
        val narrow = content<GridView>(open()).requestedColumnWidth
        assertEquals((7 * TestData.app.resources.displayMetrics.density).toInt(), width - narrow)
    }

    private fun skinDialog(host: FragmentActivity): LabelShortcutSkinDialogCreator {
        val skin = LabelShortcutSkinDialogCreator.create(prefs)
        skin.show(host.supportFragmentManager, "skin")
        shadowOf(Looper.getMainLooper()).idle()
        return skin
    }

    private fun picker(host: FragmentActivity, skin: LabelShortcutSkinDialogCreator): ColorPickerDialogCreator {
        skin.dialog!!.findViewById<Button>(R.id.choose_title).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return host.supportFragmentManager.findFragmentByTag("ColorPickerDialogCreator") as ColorPickerDialogCreator
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun aColourPickedInTheSkinDialogIsSavedAndColoursTheItems() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val skin = skinDialog(host)
        val picker = picker(host, skin)
        val bars = views(picker.dialog!!.window!!.decorView).filterIsInstance<SeekBar>()
        listOf(255, 0, 160, 255).forEachIndexed { i, value -> bars[i].progress = value }
        (picker.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ff00a0ff", skin.dialog!!.findViewById<EditText>(R.id.title_color).text.toString())
        (skin.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ff00a0ff", prefs.getString(LabelShortcutSkinDialogCreator.ITEMS_TEXT_COLOR, null))

        val grid = content<GridView>(open())
        val cell = grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.text)
        assertEquals(Color.parseColor("#ff00a0ff"), cell.currentTextColor)
    }

    @Test
    fun aColourThatDoesNotParseOpensThePickerOnGray() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val skin = skinDialog(host)
        skin.dialog!!.findViewById<EditText>(R.id.title_color).setText("not a colour")
        assertEquals(Color.GRAY, picker(host, skin).color)
    }
}
