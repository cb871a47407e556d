package com.talbeTro.lite.preferences

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.get

/**
 * Hosts LabelShortcutSkinDialogCreator for the preferences screen's "label shortcut colours" entry
 * (a framework PreferenceActivity cannot show an androidx dialog); it closes with the dialog.
 */
class LabelShortcutSkinActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (!isChangingConfigurations) finish()
            }
        }, false)
        if (savedInstanceState == null) {
            LabelShortcutSkinDialogCreator.create(get()).show(supportFragmentManager, "skin")
        }
    }
}
