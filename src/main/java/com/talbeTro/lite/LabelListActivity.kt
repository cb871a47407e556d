package com.talbeTro.lite

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talbeTro.R
import com.talbeTro.lite.filter.Filter
import com.talbeTro.lite.labelList.LabelListActivityIconGui
import com.talbeTro.lite.labelList.slide.ItemDetailSlideFragment
import com.talbeTro.lite.labelList.tablet.ItemDetailFragment

/**
 * The launcher activity: the home, and on a large screen the three panes below it.
 */
class LabelListActivity : AppCompatActivity(), UpdatableContext {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.label_list_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.home, LabelListActivityIconGui()).commit()
        }
        // contacts, their numbers and emails are read from the contacts provider
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        showItemOfIntent()
    }

    /** Opens, once, the slide menu of the item that the launching intent names by its "type" and "id" extras. */
    private fun showItemOfIntent() {
        val type = intent.getShortExtra("type", (-1).toShort())
        if (type.toInt() == -1 || findViewById<View>(R.id.slide_menu) == null) {
            return
        }
        intent.putExtra("type", (-1).toShort())
        val fragment = ItemDetailSlideFragment()
        supportFragmentManager.beginTransaction().replace(R.id.slide_menu, fragment).addToBackStack(null).commit()
        supportFragmentManager.executePendingTransactions()
        fragment.showSlideMenu(this, type, intent.getLongExtra("id", -1))
    }

    override fun requeryCursor(reloadAllApps: Boolean, closeDb: Boolean, filter: Filter?, scrollToTop: Boolean) {
        (supportFragmentManager.findFragmentById(R.id.slide_menu) as? ItemDetailSlideFragment)
            ?.populateView(this, false, true)
        // on a large screen the panes' lists
        (supportFragmentManager.findFragmentById(R.id.itemDetail) as? ItemDetailFragment)?.requeryCursor(false, true, null)
    }

    /** The slide menu closed: the lists show what changed in it. */
    fun onDestroyActionMode() {
        requeryCursor(false, false, null, false)
    }
}
