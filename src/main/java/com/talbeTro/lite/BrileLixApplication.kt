/*
 * Creates the database helper at process start, keeps it in the companion's dbHelper, and
 * registers it with Koin together with the default shared preferences and a SortStateManager built
 * on those preferences. Koin lookups and the static getDatabaseHelper return that same helper,
 * which exists only once onCreate has run.
 */
package com.talbeTro.lite

import android.app.Application
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import com.talbeTro.lite.db.DatabaseHelperBasic
import com.talbeTro.lite.sort.SortStateManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Starts Koin with the one DatabaseHelperBasic, the default preferences and the global sort.
 */
class BrileLixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        dbHelper = DatabaseHelperBasic(this)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        startKoin {
            androidContext(this@BrileLixApplication)
            modules(module {
                single { dbHelper }
                single { prefs }
                single { SortStateManager(prefs) }
            })
        }
    }

    companion object {
        lateinit var dbHelper: DatabaseHelperBasic

        /**
         * The context is ignored; this returns the field set in onCreate.
         */
        @JvmStatic
        fun getDatabaseHelper(context: Context): DatabaseHelperBasic = dbHelper

        /** The system bookmarks provider went away in Android 6 (API 23). */
        @JvmStatic
        fun bookmarksAvailable(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
    }
}
