package com.talbeTro.lite.sort

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.talbeTro.R

/**
 * A sort order as sort keys by priority, for example [STARRED, NAME]: starred items first, then by
 * name.
 */
class SortState(val types: IntArray) : Parcelable {

    fun getDescription(context: Context): CharSequence =
        types.joinToString(", ") { context.getString(NAMES[it]) }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeIntArray(types)

    override fun describeContents() = 0

    companion object {
        const val NAME: Short = 0
        const val STARRED: Short = 1
        const val TYPE: Short = 2
        private val NAMES = intArrayOf(R.string.sort_name, R.string.sort_starred, R.string.sort_type)

        /** "1,0" gives [1, 0]; an empty text gives an empty order. */
        @JvmStatic
        fun parse(text: String?): ShortArray =
            if (text.isNullOrEmpty()) ShortArray(0) else text.split(",").map { it.toShort() }.toShortArray()

        @JvmStatic
        fun join(order: ShortArray): String = order.joinToString(",")

        @JvmField
        val CREATOR = object : Parcelable.Creator<SortState> {
            override fun createFromParcel(source: Parcel) = SortState(source.createIntArray()!!)
            override fun newArray(size: Int) = arrayOfNulls<SortState>(size)
        }
    }
}
