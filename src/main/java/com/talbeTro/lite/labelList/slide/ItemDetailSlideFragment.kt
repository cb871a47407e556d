/*
 * Shows one item, picked by a short type and a long id, as a pager of one or two child list
 * fragments, a row of action buttons, and either an action mode bar or the activity title. Callers
 * enter through showSlideMenu, which uses action mode and loads the item from dbHelper, or
 * showInActivity, which uses the title and takes an item already loaded. Both call setTypeAndId
 * first, then populateView refreshes the star, pager, title, child lists and buttons. The fields
 * type, id, starred and actionMode are shared by the menu builders and click handlers, which query
 * the item again when clicked.
 */
package com.talbeTro.lite.labelList.slide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talbeTro.R
import com.talbeTro.lite.EditLabelDialog
import com.talbeTro.lite.ItemType
import com.talbeTro.lite.LabelListActivity
import com.talbeTro.lite.UpdatableContext
import com.talbeTro.lite.contextMenuAbc.AbcContextMenuManager
import com.talbeTro.lite.contextMenuAbc.MenuBuilder
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.preferences.NightModeManager
import com.talbeTro.lite.share.ShareDialog
import com.talbeTro.lite.utils.BaseFragment
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

class ItemDetailSlideFragment : BaseFragment() {
    /**
     * Starts at 0 together with id; setTypeAndId only updates state when the new pair differs from
     * the stored one.
     */
    private var type: Short = 0
    private var id: Long = 0

    /**
     * Both child references stay null until the pager instantiates the page; callers use safe
     * calls.
     */
    private var chooseItemsFragment: ChooseItemsFragment? = null
    private var chooseLabelFragment: ChooseLabelFragment? = null
    private var viewPager: ViewPager? = null
    private var pageIndicator: TabLayout? = null
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var actionMode: ActionMode? = null
    /**
     * Picks the target in startActionMode: true writes the label to the action mode bar, false to
     * the activity title.
     */
    private var useActionMode = false
    /**
     * Drives getCount: true gives two pages, false gives only the labels page.
     */
    private var showChooseItems = false
    /**
     * Copied from the last loaded item, and read by starIcon.
     */
    private var starred = false
    private val dbHelper : DatabaseHelperBasic by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.item_detail_fragment, container, false)
        NightModeManager.setBackground(view)
        viewPager = view.findViewById(R.id.viewPager)
        pageIndicator = view.findViewById(R.id.pageIndicator)
        // Page 0 is always ChooseLabelFragment and page 1 is ChooseItemsFragment, for titles,
        // creation and casts alike.
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getPageTitle(pos: Int): String {
                return if (pos == 1) getString(R.string.Choose_items_short) else getString(R.string.choose_labels_short)
            }

            override fun getCount(): Int {
                return if (showChooseItems) 2 else 1
            }

            // The base class can return a fragment the child manager restored instead of calling
            // getItem, so the references are captured here to cover both paths.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (position == 1) {
                    chooseItemsFragment = fragment as ChooseItemsFragment
                } else {
                    chooseLabelFragment = fragment as ChooseLabelFragment
                }
                return fragment
            }

            override fun getItem(pos: Int): Fragment {
                return if (pos == 1) {
                    val result = ChooseItemsFragment()
                    result.populateList(id)
                    result
                } else {
                    val result = ChooseLabelFragment()
                    result.populateList(requireActivity(), type, id)
                    result
                }
            }

            override fun getItemPosition(`object`: Any): Int {
                // pages are always recreated when the data set changes
                return PagerAdapter.POSITION_NONE
            }
        }
        viewPager!!.adapter = pagerAdapter
        // Tab titles come from getPageTitle, and the tabs rebuild when the adapter count changes.
        pageIndicator!!.setupWithViewPager(viewPager)
        return view
    }

    val starIcon: Int
        get() = if (starred) R.drawable.zzz_menu_starred else R.drawable.zzz_menu_not_starred

    /**
     * forceShow makes the load run even while the fragment is not yet visible.
     */
    fun showSlideMenu(activity: AppCompatActivity, type: Short, id: Long) {
        useActionMode = true
        setTypeAndId(type, id)
        populateView(activity, reloadPager = true, reloadChooseItems = true, forceShow = true)

        if (showChooseItems) {
            // With two pages, opening on index 1 shows the items tab first.
            viewPager!!.currentItem = 1
            chooseItemsFragment?.selectFirstRow()
        } else {
            chooseLabelFragment?.selectFirstRow()
        }
    }
    /**
     * Example: type 3 with id 42 pointing to a static label sets showChooseItems to true, so
     * getCount returns 2. runBlocking holds the calling thread until the database answers.
     */
    private fun setTypeAndId(type: Short, id: Long) {
        if (this.type != type || this.id != id) {
            this.type = type
            this.id = id
            showChooseItems = if (type == 3.toShort()) {
                // ensure that chooseItem and chooseLabel tab is only existing if the label is static -
                runBlocking { dbHelper.isStaticLabel(id) }
            } else {
                false
            }
            // This is null when called before onCreateView has built the adapter.
            if (pagerAdapter != null) {
                pagerAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * No database query runs here. reloadPager is passed for both reload flags, so the pager and
     * the child lists refresh together.
     */
    fun showInActivity(activity: FragmentActivity, item: BaseItem, reloadPager: Boolean) {
        useActionMode = false
        setTypeAndId(item.type, item.id)
        populateView(activity, view, item, reloadPager, reloadPager)
        // Clears the left shadow background in this embedded mode.
        view!!.findViewById<View>(R.id.shadow_left).setBackgroundDrawable(null)
        if (showChooseItems) {
            viewPager!!.currentItem = 1
        }
    }

    /**
     * Skipped while hidden unless forceShow is set. The item loads on the fragment's coroutine
     * scope, and a null result leaves the view untouched.
     */
    fun populateView(activity: AppCompatActivity, reloadPager: Boolean, reloadChooseItems: Boolean, forceShow : Boolean = false) {
        if (isVisible || forceShow) {
            scope.launch {
                val item : BaseItem? = dbHelper.getItemCursor(type, id)
                if (item!=null) {
                    populateView(activity, view, item, reloadPager, reloadChooseItems)
                }
            }
        }

    }

    private fun populateView(
            activity: FragmentActivity,
            view: View?,
            item: BaseItem,
            reloadPager: Boolean,
            reloadChooseItems: Boolean
    ) {
        // The star is updated first so that the action mode menu built below shows the current
        // icon.
        starred = item.isStarred()
        updateStarredIcon()

        if (reloadPager) {
            pagerAdapter!!.notifyDataSetChanged()
            viewPager!!.invalidate()
            pageIndicator!!.invalidate()
            pageIndicator!!.visibility = if (showChooseItems) View.VISIBLE else View.GONE
        }
        // This must run before populateButtons so that actionMode exists when its menu is rebuilt.
        startActionMode(activity, item.label)
        if (reloadChooseItems) {
            // Only type 3 has an items page to refill.
            if (type == 3.toShort()) {
                chooseItemsFragment?.populateList(id)
            }
            chooseLabelFragment?.populateList(activity, type, id)
        }
        // Requires that the fragment's view has already been created.
        populateButtons(view!!)
    }
    
    /**
     * Rebuilds the buttons from scratch. Each button's view id is the menu item id, and a click
     * reloads the item and dispatches that id to AbcContextMenuManager.
     */
    private fun populateButtons(view: View) {
        val layout = view.findViewById<LinearLayout>(R.id.buttons_view)
        layout.removeAllViews()
        val inflater = LayoutInflater.from(activity)
        val builder: MenuBuilder = object : MenuBuilder {
            override fun add(itemId: Int, title: Int, icon: Int, text: Int) {
                val view = inflater.inflate(R.layout.item_detail_action_button, layout, false)
                val textView = view.findViewById<TextView>(R.id.text)
                view.id = itemId
                textView.setText(text)
                val drawable = resources.getDrawable(icon)
                val imageView = view.findViewById<ImageView>(R.id.image)
                imageView.setImageDrawable(drawable)
                view.setOnClickListener { v ->
                    scope.launch {
                        val item = dbHelper.getItemCursor(type, id)
                        if (item != null) {
                            AbcContextMenuManager.onContextItemSelected(item, v.id, requireActivity())
                        }
                    }
                }
                layout.addView(view)
            }
        }
        ItemType.getType(type).createMenu(builder, id)
        // The local copy allows a smart cast of the mutable field.
        val actionMode = actionMode
        if (actionMode != null) {
            val menu = actionMode.menu
            // Cleared before re-adding, so repeated refreshes don't duplicate entries.
            menu.clear()
            initActionModeMenu(menu)
        }
    }

    private fun updateStarredIcon() {
        actionMode?.menu?.findItem(R.id.starCheck)?.setIcon(starIcon)
    }

    /**
     * Only one action mode is started; later calls just retitle it until onDestroyActionMode nulls
     * the field.
     */
    private fun startActionMode(activity: FragmentActivity, label: String?) {
        if (useActionMode) {
            if (actionMode == null) {
                actionMode = (activity as AppCompatActivity)
                    .startSupportActionMode(SideMenuActionModeCallback())
            }
            actionMode!!.title = label
        } else {
            activity.title = label
        }
    }

    /**
     * Writes the inverted flag and asks the host to requery. The starred field itself is only
     * refreshed by a later load.
     */
    fun starredClicked() {
        runBlocking { dbHelper.updateStarred(type, id, !starred) }
        (requireActivity() as UpdatableContext).requeryCursor(false, true, null, false)
    }

    fun closeFragment() {
        // finish() leads to onDestroyActionMode, which pops the back stack.
        if (actionMode != null) {
            actionMode?.finish()
        }
    }

    private fun initActionModeMenu(menu: Menu) {
        // Order values 0, 1 and 2 place the star first, New label second and the type's own first
        // item third.
        menu.add(0, R.id.starCheck, 0, "").setIcon(starIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        menu.add(0, R.id.new_label, 1, R.string.New_label).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT
        )

        ItemType.getType(type).createFirstMenuItem(object : MenuBuilder {
            override fun add(itemId: Int, title: Int, icon: Int, text: Int) {
                menu.add(0, itemId, 2, getString(title))
                    .setIcon(icon)
            }
        }, id)
    }

    private inner class SideMenuActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            initActionModeMenu(menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            manageOptionMenu(item, item.itemId)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            val activity = requireActivity()
            // Closing the bar also removes this fragment's back stack entry, and nulling
            // actionMode lets the next show start a fresh one. The host must be a
            // LabelListActivity.
            activity.supportFragmentManager.popBackStackImmediate()
            actionMode = null
            (activity as LabelListActivity).onDestroyActionMode()
        }
    }

    private fun manageOptionMenu(item: MenuItem, id: Int) {
        if (id == R.id.new_label) {
            EditLabelDialog.show(requireActivity())
        } else if (id == R.id.starCheck) {
            starredClicked()
            item.setIcon(starIcon)
        } else {
            // Any other id goes to the shared context menu handler after a fresh load; nothing
            // happens if the item is gone.
            scope.launch {
                val c = dbHelper.getItemCursor(type, this@ItemDetailSlideFragment.id)
                if (c!=null) {
                    AbcContextMenuManager.onContextItemSelected(c, id, requireActivity())
                }
            }
        }
    }

    fun showShareDialog() {
        // Shares the item currently shown, using the stored type and id.
        ShareDialog.show(requireActivity().supportFragmentManager, this.type, this.id)
    }
}
