/*
 * Sets up the device state that the Robolectric tests read. It adds launcher activities to the
 * shadow package manager and writes contacts through the app's content resolver. registerContacts
 * must run before addContact, because addContact inserts through whatever provider answers the
 * contacts authority.
 */
package com.talbeTro.lite

import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import contactsprovider.ContactsStandInProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests put on the device: launcher apps and the contacts stand-in's contacts. */
object TestData {

    /**
     * This is a getter rather than a stored value, so each access returns the application
     * Robolectric created for the running test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Only a ResolveInfo for the launcher intent is registered, not a PackageInfo, and its
     * activity name is always the package name plus ".Main".
     */
    fun installApp(pkg: String, label: String) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = pkg
                name = "$pkg.Main"
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            }
            nonLocalizedLabel = label
        }
        // Each call adds one more match for the same MAIN/LAUNCHER intent, so installing two apps
        // gives two launcher entries.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    }

    /**
     * Binds the provider class to ContactsContract.AUTHORITY, so resolver calls on contacts URIs
     * reach it.
     */
    fun registerContacts() {
        Robolectric.setupContentProvider(ContactsStandInProvider::class.java, ContactsContract.AUTHORITY)
    }

    /** Adds a contact with its numbers and emails (value to provider type); returns its id. */
    fun addContact(name: String, phones: Map<String, Int> = emptyMap(), emails: Map<String, Int> = emptyMap()): Long {
        val resolver = app.contentResolver
        // The contact id comes from the last path segment of the returned URI, and the !!
        // operators fail the test at once if the insert returns null.
        val id = resolver.insert(ContactsContract.Contacts.CONTENT_URI,
            ContentValues().apply { put(ContactsContract.Contacts.DISPLAY_NAME, name) })!!.lastPathSegment!!.toLong()
        // Each phone and email row carries the new contact id; for example, mapOf("555 0100" to 2)
        // inserts one phone row of type 2.
        phones.forEach { (number, type) ->
            resolver.insert(Phone.CONTENT_URI, ContentValues().apply {
                put(Phone.CONTACT_ID, id); put(Phone.NUMBER, number); put(Phone.TYPE, type)
            })
        }
        emails.forEach { (address, type) ->
            resolver.insert(Email.CONTENT_URI, ContentValues().apply {
                put(Email.CONTACT_ID, id); put(Email.ADDRESS, address); put(Email.TYPE, type)
            })
        }
        return id
    }
}
