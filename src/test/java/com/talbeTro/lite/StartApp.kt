package com.talbeTro.lite

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): `mvn -B -q test -Dtest=StartApp` starts the activity that the launcher intent
 * resolves to under Robolectric, with the contacts stand-in and a few installed apps, and prints
 * the texts the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestData.registerContacts()
        TestData.addContact("Ann", phones = mapOf("555 0100" to 2))
        TestData.installApp("com.example.maps", "Maps")
        TestData.installApp("com.example.clock", "Clock")
        val app = TestData.app
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
            .single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(launcher.name) as Class<Activity>).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("${launcher.name} shows:")
        texts(screen.window.decorView).forEach { println("  $it") }
        stopKoin()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
