/*
 * Holds one label's settings as mutable fields and carries them between components as a
 * Parcelable. filter has no backing field: it reads and writes sortState, converting between
 * SortState's Int types and Filter's Short sort order, so setting one changes the other.
 */
package com.talbeTro.lite.model

import android.os.Parcel
import android.os.Parcelable
import com.talbeTro.lite.filter.Filter
import com.talbeTro.lite.sort.SortState

/**
 * A label. A dynamic one selects items by itemTypes (0 apps, 1 bookmarks, 2 contacts, 3 labels,
 * 4 shortcuts), starred and items without labels; a static one holds the items linked to it.
 * Its own sort, if any, is stored once and read either as sortState or as filter.
 */
class Label() : Parcelable {
    var id: Long? = null
    var name: String? = null
    var isDynamic = false
    var itemTypes = BooleanArray(5)
    var isItemsNoLabels = false
    var isStarred = false
    var sortState: SortState? = null
    var isHidden = false
    var isReadOnly = false
    var isFavorite = false
    var isMultiIcon = false
    var icon: ByteArray? = null

    /**
     * Null when no sort is stored. Otherwise each type is narrowed to Short: types [2, 0] give a
     * sort order of [2, 0].
     */
    var filter: Filter?
        get() = sortState?.let { state -> Filter(state.types.map { it.toShort() }.toShortArray()) }
        set(value) {
            // Setting null clears sortState.
            sortState = value?.let { f -> SortState(f.sortOrder.map { it.toInt() }.toIntArray()) }
        }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A field added to one side
     * must go in the same place on the other, or every later field reads the wrong data.
     */
    private constructor(p: Parcel) : this() {
        // readValue returns null for a null written by writeValue, which readLong could not
        // represent.
        id = p.readValue(null) as Long?
        name = p.readString()
        isDynamic = p.readInt() != 0
        // The !! throws if the parcel held a null array.
        itemTypes = p.createBooleanArray()!!
        isItemsNoLabels = p.readInt() != 0
        isStarred = p.readInt() != 0
        sortState = p.readParcelable(SortState::class.java.classLoader)
        isHidden = p.readInt() != 0
        isReadOnly = p.readInt() != 0
        isFavorite = p.readInt() != 0
        isMultiIcon = p.readInt() != 0
        icon = p.createByteArray()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeInt(if (isDynamic) 1 else 0)
        dest.writeBooleanArray(itemTypes)
        dest.writeInt(if (isItemsNoLabels) 1 else 0)
        dest.writeInt(if (isStarred) 1 else 0)
        // A null sortState is written as a null marker, and readParcelable turns that marker back
        // into null.
        dest.writeParcelable(sortState, flags)
        dest.writeInt(if (isHidden) 1 else 0)
        dest.writeInt(if (isReadOnly) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(if (isMultiIcon) 1 else 0)
        dest.writeByteArray(icon)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Label> {
            override fun createFromParcel(source: Parcel) = Label(source)
            override fun newArray(size: Int) = arrayOfNulls<Label>(size)
        }
    }
}
