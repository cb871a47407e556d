/*
 * Tests the label widget end to end. Widgets are created in the shadow AppWidgetManager and drawn
 * either by WidgetUpdater or by the options activity. Their grid contents are read back by asking
 * TabletWidgetService for the factory behind the intent on the grid's remote adapter. Each test
 * starts with a label Work that holds Maps and Notes. The tests then check titles, skin colours,
 * the options button or cell, clicks routed through LaunchIntentActivity, and redraws caused by
 * label changes made in the database, the label list screen and the edit dialog.
 */
package com.talbeTro.lite.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.Spinner
import android.widget.TextView
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.EditLabelDialog
import com.talbeTro.lite.LabelListActivity
import com.talbeTro.lite.TestData
import com.talbeTro.lite.appwidget.skin.ui.AppWidgetOptionsActivity
import com.talbeTro.lite.appwidget.tablet.TabletWidgetService
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.labelList.slide.ChooseLabelFragment
import com.talbeTro.lite.model.Label
import com.talbeTro.lite.shortcut.LaunchIntentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    /**
     * Getters resolve against the running test's application and its database helper.
     */
    private val app get() = TestData.app
    private val db get() = BrileLixApplication.dbHelper
    /**
     * The shadow widget manager both creates widgets and returns the view currently applied to
     * each one.
     */
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Holds the id of the Work label, which setUp sets again before every test.
     */
    private var work = 0L

    @Before
    fun setUp() {
        // The apps must be installed before label(), because it finds their items by label in
        // getItems(0).
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.notes", "Notes")
        work = label("Work", "Maps", "Notes")
        // applied in an AppWidgetHostView, as a launcher does, so the grid gets its remote adapter
        manager.setAlwaysRecreateViewsDuringUpdate(true)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Inserts a label and files each named app into it; first throws if no item has that label, so
     * each name must be an installed app.
     */
    private fun label(name: String, vararg apps: String): Long {
        val id = db.insertLabel(Label().apply { this.name = name })
        apps.forEach { app -> AppLabelDao.insert(db.db, db.getItems(0.toShort()).first { it.label == app }.id, 0, id) }
        return id
    }

    /**
     * Creates a new widget id bound to LabelWidgetProvider with the grid layout; nothing is drawn
     * yet.
     */
    private fun newWidget() = manager.createWidget(LabelWidgetProvider::class.java, R.layout.widget_grid)

    /**
     * Draws a fresh widget with the given options and then idles the main looper, so posted work
     * has finished before the view is read.
     */
    private fun draw(options: WidgetOptions): Int {
        val id = newWidget()
        WidgetUpdater.updateAppWidget(app, AppWidgetManager.getInstance(app), id, options, true)
        shadowOf(Looper.getMainLooper()).idle()
        return id
    }

    /**
     * Tests call this again after every update, because with recreation on an update can replace
     * the applied view.
     */
    private fun view(id: Int) = manager.getViewFor(id)

    /** The grid's factory, reached through the intent the widget gives its remote adapter. */
    private fun factory(id: Int): RemoteViewsService.RemoteViewsFactory {
        // This works only once the widget has been drawn, since only then does the host view give
        // the grid a RemoteViewsAdapter.
        val adapter = view(id).findViewById<GridView>(R.id.widget_grid).adapter as RemoteViewsAdapter
        // onDataSetChanged is called before the factory is returned, so getCount and getViewAt see
        // the label's current items.
        return Robolectric.setupService(TabletWidgetService::class.java)
            .onGetViewFactory(adapter.remoteViewsServiceIntent).apply { onDataSetChanged() }
    }

    /**
     * Inflates the cell with no parent and reads its first text view.
     */
    private fun cellText(cell: RemoteViews) = cell.apply(app, null).findViewById<TextView>(R.id.appwidget_text_1).text.toString()

    /** Clicks a cell's image in the widget's grid, as the launcher does; returns the intent sent. */
    private fun click(id: Int, cell: RemoteViews): Intent {
        val grid = view(id).findViewById<GridView>(R.id.widget_grid)
        // With the collection-child flag, a click merges the cell's fill-in intent with the grid's
        // pending intent template.
        cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
        val cellView = cell.apply(app, grid)
        // The grid's adapter is swapped for a one-item adapter that holds this cell, so the click
        // goes through the grid as it would on a launcher.
        grid.adapter = object : android.widget.BaseAdapter() {
            override fun getCount() = 1
            override fun getItem(position: Int) = null
            override fun getItemId(position: Int) = 0L
            override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup) = cellView
        }
        // Measuring and laying out at 400 by 400 gives the cell on-screen bounds, which the sent
        // intent's source bounds are taken from.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 400, 400)
        cellView.findViewById<View>(R.id.appwidget_image_1).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun newWidgetConfiguredForALabelShowsItsTitleAndItems() {
        val id = newWidget()
        // Work is the only label, so confirming after ticking show-text saves options that point
        // at Work.
        val options = Robolectric.buildActivity(AppWidgetOptionsActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup()
        options.get().findViewById<View>(R.id.widget_show_text).performClick()
        options.get().findViewById<View>(R.id.widget_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // RESULT_OK is what a launcher needs from a configuration activity to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(options.get()).resultCode)
        assertEquals("Work", view(id).findViewById<TextView>(R.id.label_title).text.toString())
        val factory = factory(id)
        // The cells follow the label's item order: Maps, then Notes.
        assertEquals(listOf("Maps", "Notes"), (0 until factory.count).map { cellText(factory.getViewAt(it)!!) })
        assertEquals(work, WidgetOptions.load(app, id)!!.label)
    }

    @Test
    fun colourAndResourceSkinsSetTheirViews() {
        // With black, the themed title is visible and the colours are backgrounds; with blue, the
        // themed title is gone and the colours are image drawables.
        val colour = view(draw(WidgetOptions(work, "black")))
        assertEquals(View.VISIBLE, colour.findViewById<View>(R.id.title_theme).visibility)
        assertEquals(0xE0101010.toInt(), (colour.findViewById<View>(R.id.widget_background_theme).background as ColorDrawable).color)
        assertEquals(0xFF757575.toInt(), (colour.findViewById<View>(R.id.widget_background_theme_left).background as ColorDrawable).color)

        val resource = view(draw(WidgetOptions(work, "blue")))
        assertEquals(View.GONE, resource.findViewById<View>(R.id.title_theme).visibility)
        assertEquals(0xC01E3A5F.toInt(), (resource.findViewById<ImageView>(R.id.widget_background).drawable as ColorDrawable).color)
        assertEquals(0xE01565C0.toInt(), (resource.findViewById<ImageView>(R.id.title_background).drawable as ColorDrawable).color)
    }

    @Test
    fun unknownSkinFallsBackToTheDefault() {
        // The skin name "gone" has no configuration, so the widget is drawn with the default
        // colours, a not-found toast is shown, and the title still appears.
        val widget = view(draw(WidgetOptions(work, "gone")))
        assertEquals(0xB0303030.toInt(), (widget.findViewById<ImageView>(R.id.widget_background).drawable as ColorDrawable).color)
        assertEquals(app.getString(R.string.Skin_config_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals("Work", widget.findViewById<TextView>(R.id.label_title).text.toString())
    }

    @Test
    fun optionsButtonOrOptionsCell() {
        // With optionsButton 0, a header button is shown and the grid holds only the two apps;
        // with 1, the button is gone and an options cell is added as cell 0, giving three cells.
        val button = draw(WidgetOptions(work, "blue", optionsButton = 0))
        assertEquals(View.VISIBLE, view(button).findViewById<View>(R.id.optionsButton).visibility)
        assertEquals(2, factory(button).count)

        val cell = draw(WidgetOptions(work, "blue", isShowTextOption = true, optionsButton = 1))
        assertEquals(View.GONE, view(cell).findViewById<View>(R.id.optionsButton).visibility)
        val factory = factory(cell)
        assertEquals(3, factory.count)
        assertEquals(app.getString(R.string.options), cellText(factory.getViewAt(0)!!))
        // Clicking the options cell sends an intent whose intentToLaunch extra opens the options
        // activity for this same widget id.
        val toOptions = click(cell, factory.getViewAt(0)!!).getParcelableExtra<Intent>("intentToLaunch")!!
        assertEquals(AppWidgetOptionsActivity::class.java.name, toOptions.component!!.className)
        assertEquals(cell, toOptions.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun cellLaunchesItsItemThroughLaunchIntentActivityWithTheSourceBounds() {
        // Cell 0 is Maps; its click goes to LaunchIntentActivity rather than to Maps directly.
        val id = draw(WidgetOptions(work))
        val sent = click(id, factory(id).getViewAt(0)!!)
        assertEquals(LaunchIntentActivity::class.java.name, sent.component!!.className)
        assertNotNull(sent.sourceBounds)

        // Only create() is run; by then the activity has started Maps' Main activity with the same
        // source bounds and is finishing.
        val launcher = Robolectric.buildActivity(LaunchIntentActivity::class.java, sent).create()
        val started = shadowOf(launcher.get()).nextStartedActivity
        assertEquals("com.example.maps/com.example.maps.Main", started.component!!.flattenToString())
        assertEquals(sent.sourceBounds, started.sourceBounds)
        assertEquals(true, launcher.get().isFinishing)
    }

    @Test
    fun changedLabelUpdatesItsWidgetsOnly() {
        val home = label("Home", "Maps")
        val workWidget = draw(WidgetOptions(work))
        val homeWidget = draw(WidgetOptions(home))
        // Both labels are renamed only in the database, so only the widgets that WidgetUpdater
        // redraws show the new names.
        rename(work, "Office")
        rename(home, "House")

        // Type 3 with Work's id redraws only Work's widget: it shows Office, while Home's widget
        // keeps its old title.
        WidgetUpdater.updateAppWidgetOfItem(app, arrayOf(work), 3, false, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Office", view(workWidget).findViewById<TextView>(R.id.label_title).text.toString())
        assertEquals("Home", view(homeWidget).findViewById<TextView>(R.id.label_title).text.toString())

        // an item: the widgets whose label holds it
        val maps = db.getItems(0.toShort()).first { it.label == "Maps" }.id
        // Type 0 with Maps' item id reaches Home's widget because Home holds Maps, so it now shows
        // House.
        WidgetUpdater.updateAppWidgetOfItem(app, arrayOf(maps), 0, false, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("House", view(homeWidget).findViewById<TextView>(R.id.label_title).text.toString())
    }

    /**
     * Loads the label, changes its name and writes it back; no widget is updated here.
     */
    private fun rename(id: Long, name: String) = db.updateLabel(db.loadDynamicLabel(id).apply { this.name = name })

    /**
     * The type extra is put as a short, and the main looper is idled before the screen is
     * returned.
     */
    private fun start(type: Int = -1, id: Long = -1) = Robolectric.buildActivity(LabelListActivity::class.java,
        Intent(app, LabelListActivity::class.java).putExtra("type", type.toShort()).putExtra("id", id)).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun optionsScreenOffersTheSkinFoldersAndDrawsTheChosenOne() {
        val id = newWidget()
        val options = Robolectric.buildActivity(AppWidgetOptionsActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val skins = options.findViewById<Spinner>(R.id.widget_skin)
        // The spinner lists the skin folders in this order, so index 1 selects blue.
        assertEquals(listOf("black", "blue", "default"), (0 until skins.count).map { skins.getItemAtPosition(it) })
        skins.setSelection(1)
        options.findViewById<View>(R.id.widget_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xC01E3A5F.toInt(), (view(id).findViewById<ImageView>(R.id.widget_background).drawable as ColorDrawable).color)
        // No toast appears, which shows that the blue skin's configuration was found.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun itemFiledFromItsLabelsTabRedrawsTheLabelsWidget() {
        val home = label("Home", "Maps")
        // Home starts with only Maps, so Notes appearing in its widget shows that the item was
        // filed.
        val id = draw(WidgetOptions(home, isShowTextOption = true))
        val before = view(id)
        // Opens the list screen on the Notes item; the label chooser in the slide menu is a
        // ListView, and row 0 is Home.
        val tab = start(0, db.getItems(0.toShort()).first { it.label == "Notes" }.id).supportFragmentManager
            .findFragmentById(R.id.slide_menu)!!.childFragmentManager.fragments.filterIsInstance<ChooseLabelFragment>().single().view as ListView
        tab.performItemClick(tab.adapter.getView(0, null, tab), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        // redrawn by the app itself, with no APPWIDGET_UPDATE broadcast
        assertNotSame(before, view(id))
        val factory = factory(id)
        assertEquals(listOf("Maps", "Notes"), (0 until factory.count).map { cellText(factory.getViewAt(it)!!) })
    }

    @Test
    fun labelRenamedInEditLabelDialogRetitlesItsWidget() {
        // The rename goes through EditLabelDialog's positive button alone; the test makes no
        // WidgetUpdater call before checking the title.
        val id = draw(WidgetOptions(work))
        EditLabelDialog.create(work).show(start().supportFragmentManager, "edit")
        shadowOf(Looper.getMainLooper()).idle()
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        edit.findViewById<EditText>(R.id.name).setText("Office")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Office", view(id).findViewById<TextView>(R.id.label_title).text.toString())
    }
}
