package com.talbeTro.lite.drawer

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.ContentObserver
import android.net.Uri
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.TestData
import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.model.Label
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DrawerContentProviderTest {

    private val resolver get() = TestData.app.contentResolver
    private val db get() = BrileLixApplication.dbHelper
    /**
     * The apps are installed and filed in this order, so names(work) starts as A, B, C, D.
     */
    private val apps = listOf("A", "B", "C", "D")
    private var work = 0L
    /**
     * The observer fills this queue on whichever thread sends the change.
     */
    private val changed = LinkedBlockingQueue<Uri>()

    @Before
    fun setUp() {
        apps.forEach { TestData.installApp("com.example.${it.lowercase()}", it) }
        work = label("Work")
        apps.forEach { AppLabelDao.insert(db.db, app(it), 0, work) }
        // The empty path with descendants enabled covers every label URI under the authority.
        resolver.registerContentObserver(uri(""), true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                changed.add(uri!!)
            }
        })
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun label(name: String) = db.insertLabel(Label().apply { this.name = name })

    /**
     * Looks up the item id of an installed app by its label among getItems(0).
     */
    private fun app(name: String) = db.getItems(0.toShort()).first { it.label == name }.id

    private fun uri(path: String) = Uri.parse("content://com.talbeTro.drawer/$path")

    /**
     * Column 1 is the label; rows are read in cursor order until moveToNext returns false.
     */
    private fun names(labelId: Long) = resolver.query(uri("$labelId"), null, null, null, null)!!.use {
        generateSequence { if (it.moveToNext()) it.getString(1) else null }.toList()
    }

    /**
     * Only these five value types are put; a value of any other type is left out of the
     * ContentValues.
     */
    private fun update(vararg values: Pair<String, Any>) = resolver.update(uri(""), ContentValues().apply {
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> put(key, value)
                is Long -> put(key, value)
                is Int -> put(key, value)
                is String -> put(key, value)
                is ByteArray -> put(key, value)
            }
        }
    }, null, null)

    /** The label URIs a refresh thread notified. */
    private fun notified(count: Int) = (1..count).map { changed.poll(10, TimeUnit.SECONDS)!! }.toSet()

    @Test
    fun labelItemsAndOneItem() {
        // A's package is installed: its icon is its own picture
        shadowOf(TestData.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.a"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.a" }
            activities = arrayOf(ActivityInfo().apply {
                packageName = "com.example.a"
                name = "com.example.a.Main"
                // This icon id is expected back unchanged inside the image URI below.
                icon = 0x7f010001
                applicationInfo = this@apply.applicationInfo
            })
        })
        // Sub is filed in Work with type 3, so it comes after the four apps and reports isFolder
        // 3, with no image and no intent.
        val sub = label("Sub")
        AppLabelDao.insert(db.db, sub, 3, work)
        resolver.query(uri("$work"), null, null, null, null)!!.use {
            assertArrayEquals(arrayOf("_id", "label", "icon", "image", "intent", "isFolder"), it.columnNames)
            assertTrue(it.moveToFirst())
            assertEquals(app("A"), it.getLong(0))
            assertEquals("A", it.getString(1))
            assertEquals(R.drawable.item_apps, it.getInt(2))
            assertEquals("android.resource://com.example.a/${0x7f010001}", it.getString(3))
            assertEquals("com.example.a/com.example.a.Main",
                Intent.parseUri(it.getString(4), 0).component!!.flattenToString())
            assertEquals(0, it.getInt(5))
            assertTrue(it.moveToLast())
            assertEquals("Sub", it.getString(1))
            assertEquals(R.drawable.item_labels, it.getInt(2))
            assertNull(it.getString(3))
            assertNull(it.getString(4))
            assertEquals(3, it.getInt(5))
        }
        // The path 0_ plus C's id selects that single item, so only C comes back.
        assertEquals(listOf("C"), resolver.query(uri("0_${app("C")}"), null, null, null, null)!!.use {
            generateSequence { if (it.moveToNext()) it.getString(1) else null }.toList()
        })
        // The test expects the NumberFormatException from a non-numeric path to reach the caller.
        try {
            resolver.query(uri("work"), null, null, null, null)
            throw AssertionError("a path that is not a number")
        } catch (e: NumberFormatException) {
        }
    }

    @Test
    fun moveAndSwap() {
        // Moving position 1 to 3 takes B out and puts it after D, giving A, C, D, B.
        assertEquals(2, update("move" to true, "container" to work, "start" to 1, "end" to 3,
            "draggedType" to 0, "draggedId" to app("B")))
        assertEquals(listOf("A", "C", "D", "B"), names(work))

        // A swap exchanges only the two places named: A and D trade places, giving D, C, A, B.
        assertEquals(2, update("swap" to true, "container" to work, "type1" to 0, "id1" to app("A"),
            "type2" to 0, "id2" to app("D")))
        assertEquals(listOf("D", "C", "A", "B"), names(work))
    }

    @Test
    fun createFolderMoveIntoItAndDeleteIt() {
        // createFolder moves A and B into a new folder placed at position 1, returns the folder's
        // id and gives the folder an icon.
        val folder = update("createFolder" to true, "name" to "Folder", "type1" to 0, "id1" to app("A"),
            "type2" to 0, "id2" to app("B"), "destPosition" to 1, "container" to work).toLong()
        assertEquals(listOf("C", "Folder", "D"), names(work))
        assertEquals(listOf("A", "B"), names(folder))
        assertNotNull(db.loadDynamicLabel(folder).icon)

        // moveInFolder appends D to the folder's items and notifies both Work and the folder.
        assertEquals(1, update("moveInFolder" to true, "type1" to 0, "id1" to app("D"), "id2" to folder, "container" to work))
        assertEquals(listOf("C", "Folder"), names(work))
        assertEquals(listOf("A", "B", "D"), names(folder))
        assertEquals(setOf(uri("$work"), uri("$folder")), notified(2))

        // Deleting the folder removes its row from Work and its label, and A, B and D are not
        // returned to Work.
        assertEquals(1, update("delete" to true, "id1" to folder, "container" to work))
        assertEquals(setOf(uri("$work"), uri("$folder")), notified(2))
        assertEquals(listOf("C"), names(work))
        assertNull(db.loadDynamicLabel(folder))
    }

    @Test
    fun idsPastAShortStayWhole() {
        // a short would cut this folder's id to Work's
        val folder = 65536 + work
        // The folder id is 65536 + work; 65536 is 2^16, so cutting the id to 16 bits gives work
        // again.
        DatabaseHelperBasic.insertLabel(db.db, folder, null, "Folder", null, 0, null, null, false, false)
        AppLabelDao.insert(db.db, folder, 3, work)
        assertEquals(1, update("moveInFolder" to true, "type1" to 0, "id1" to app("D"), "id2" to folder, "container" to work))
        assertEquals(listOf("D"), names(folder))
        // The queue is drained here so that later notified() calls wait only for their own URIs.
        notified(2)
        assertEquals(1, update("delete" to true, "id1" to folder, "container" to work))
        notified(2)
        // Work keeps A, B and C, because D went into the folder and the folder row is gone.
        assertEquals(listOf("A", "B", "C"), names(work))
    }

    @Test
    fun insertShortcut() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")).toUri(0)
        // Returns the new shortcut's id; the shortcut is added after the apps, and only Work is
        // notified.
        val id = update("insertShortcut" to true, "name" to "Site", "bitmap" to byteArrayOf(1, 2),
            "uri" to link, "container" to work).toLong()
        assertEquals(setOf(uri("$work")), notified(1))
        assertEquals(listOf("A", "B", "C", "D", "Site"), names(work))
        // Shortcuts are queried with type 7, which is also the value the row reports in isFolder.
        resolver.query(uri("7_$id"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(7, it.getInt(5))
            assertEquals(Uri.parse("https://example.com/"), Intent.parseUri(it.getString(4), 0).data)
        }
    }

    @Test
    fun initDrawerFolderLinksEveryLabelUnderTheRoot() {
        val home = label("Home")
        // Creates label -2000 named Drawer, marked static, and links every existing label under
        // it; Home comes first although Work was created earlier.
        assertEquals(1, update("initDrawerFolder" to true))
        assertEquals(listOf("Home", "Work"), names(-2000))
        assertEquals("Drawer", db.getLabelName(-2000L))
        assertTrue(db.isStaticLabel(-2000L))
        assertEquals(home, db.getItems(-2000L).first().id)
    }
}
