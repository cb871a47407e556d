package com.talbeTro.lite

import androidx.appcompat.app.AppCompatActivity
import com.talbeTro.lite.filter.Filter

/**
 * The launcher activity: the home on a phone, the three panes on a large screen.
 */
class LabelListActivity : AppCompatActivity(), UpdatableContext {

    override fun requeryCursor(reloadAllApps: Boolean, closeDb: Boolean, filter: Filter?, scrollToTop: Boolean) {
    }

    fun onDestroyActionMode() {
    }
}
