/*
 * Checks the label queries of DatabaseHelperBasic under Robolectric. Each test installs three
 * apps, opens the helper and builds labels through insertLabel or
 * saveDynamicLabelAndResetPrefixCaches. It links apps with AppLabelDao and then compares the names
 * getItems returns, in order. A static label lists its items as stored unless it has a sort of its
 * own. A dynamic label picks its items by type, star and label membership, under the global sort
 * when it has none.
 */
package com.talbeTro.lite

import com.talbeTro.lite.db.AppLabelDao
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.model.Label
import com.talbeTro.lite.sort.SortState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperBasicTest {

    private lateinit var db: DatabaseHelperBasic

    @Before
    fun setUp() {
        // appId later finds these among the type 0 items by exact name, so "clock" keeps its lower
        // case for the sort checks below.
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.clock", "clock")
        TestData.installApp("com.example.notes", "Notes")
        db = BrileLixApplication.getDatabaseHelper(TestData.app)
    }

    @After
    fun tearDown() {
        // Ends the Koin context so that the next test's application can start its own.
        stopKoin()
    }

    /**
     * first() throws when no item of type 0 has that name.
     */
    private fun appId(name: String) = db.getItems(0.toShort()).first { it.label == name }.id

    private fun names(labelId: Long) = db.getItems(labelId).map { it.label }

    private fun newLabel(name: String, dynamic: Boolean, vararg types: Int) = Label().apply {
        this.name = name
        isDynamic = dynamic
        types.forEach { itemTypes[it] = true }
        db.insertLabel(this)
    }

    @Test
    fun staticLabelKeepsStoredOrderUnlessItHasItsOwnSort() {
        val label = newLabel("Work", false)
        listOf("Notes", "Maps", "clock").forEach { AppLabelDao.insert(db.db, appId(it), 0, label.id!!) }
        // With no sort of its own, the label keeps the order the links were inserted in, not an
        // alphabetical one.
        assertEquals(listOf("Notes", "Maps", "clock"), names(label.id!!))

        label.sortState = SortState(intArrayOf(SortState.NAME.toInt()))
        db.updateLabel(label)
        // Sorted by name, lower-case "clock" comes before "Maps"; a case-sensitive order would
        // have put it last.
        assertEquals(listOf("clock", "Maps", "Notes"), names(label.id!!))
    }

    @Test
    fun reorderingWritesTheNewOrder() {
        val label = newLabel("Work", false)
        listOf("Notes", "Maps", "clock").forEach { AppLabelDao.insert(db.db, appId(it), 0, label.id!!) }
        val items = db.getItems(label.id!!).map { ItemInfo(it.id, it.type) }
        // The list handed over is rows 1, 2 and 0, that is Maps, clock, Notes, and that is the
        // order read back.
        AppLabelDao.updateReorderedDbData(db.db, ArrayList(listOf(items[1], items[2], items[0])), label.id!!, 2, 3)
        assertEquals(listOf("Maps", "clock", "Notes"), names(label.id!!))
    }

    @Test
    fun dynamicLabelSelectsByTypeStarAndNoLabels() {
        TestData.registerContacts()
        TestData.addContact("Zoe", phones = mapOf("555" to 2))
        TestData.addContact("No number")
        val all = newLabel("All", true, 0, 2)
        // starred first, then by name: the global sort
        db.updateStarred(0.toShort(), appId("Notes"), true)
        // Types 0 and 2 are apps and contacts. Notes, starred, leads and the rest follow by name.
        // The contact added with no phone is not listed.
        assertEquals(listOf("Notes", "clock", "Labels", "Maps", "Zoe"), names(all.id!!))

        val starred = newLabel("Starred", true, 0).apply { isStarred = true; db.updateLabel(this) }
        // A starred dynamic label keeps only the starred items, here Notes alone.
        assertEquals(listOf("Notes"), names(starred.id!!))

        val holder = newLabel("Holder", false)
        AppLabelDao.insert(db.db, appId("Maps"), 0, holder.id!!)
        val unlabelled = newLabel("Unlabelled", true, 0).apply { isItemsNoLabels = true; db.updateLabel(this) }
        // Maps drops out once it is filed under Holder. Zoe is absent because this label takes
        // type 0 only.
        assertEquals(listOf("Notes", "clock", "Labels"), names(unlabelled.id!!))
    }

    @Test
    fun duplicateNamesAreFound() {
        assertFalse(db.labelAlreadyExists("Work"))
        // Once saved, the name is found; a name never saved still is not.
        db.saveDynamicLabelAndResetPrefixCaches(Label().apply { name = "Work" }, null)
        assertTrue(db.labelAlreadyExists("Work"))
        assertFalse(db.labelAlreadyExists("Home"))
    }
}
