package com.talbeTro.lite.db

/**
 * A phone number or email address of a contact; contactType is the provider's number or email type.
 */
class AbcContactDirectItem(id: Long, type: Short, label: String, starred: Boolean, data: String?, val contactType: Int) :
    BaseItem(id, type, label, starred, data)
