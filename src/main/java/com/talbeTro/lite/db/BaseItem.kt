package com.talbeTro.lite.db

/**
 * One item of any type. data is what launches it: a component "package/class" for apps, an intent
 * URI for shortcuts, the contact id for contacts, a number for calls and texts, an address for
 * emails.
 */
open class BaseItem(
    val id: Long,
    val type: Short,
    val label: String,
    private val starred: Boolean,
    val data: String?
) {
    fun isStarred() = starred
}
