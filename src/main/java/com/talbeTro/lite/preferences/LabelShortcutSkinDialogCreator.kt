package com.talbeTro.lite.preferences

import android.content.SharedPreferences
import android.graphics.Color
import androidx.core.os.bundleOf
import com.talbeTro.R

/**
 * The label-shortcut colours: the text colour of the items that LabelShortcut shows, stored as
 * AARRGGBB without '#'. Opened from the preferences screen.
 */
class LabelShortcutSkinDialogCreator : SkinDialogCreator(intArrayOf(R.string.items_text_color), arrayOf(ITEMS_TEXT_COLOR)) {

    override fun updatePreview() {
        titleText.setTextColor(parse(editText[0].text.toString()))
    }

    companion object {
        const val ITEMS_TEXT_COLOR = "label_shortcut_items_text_color"
        private const val DEFAULT_ITEMS_TEXT_COLOR = "ff000000"

        /** The dialog, opened on the stored colour. */
        fun create(prefs: SharedPreferences) = LabelShortcutSkinDialogCreator().apply {
            arguments = bundleOf("colors" to arrayOf(prefs.getString(ITEMS_TEXT_COLOR, DEFAULT_ITEMS_TEXT_COLOR)))
        }

        /** The stored items' text colour; the default one when none is stored or it does not parse. */
        fun itemsTextColor(prefs: SharedPreferences) = parse(prefs.getString(ITEMS_TEXT_COLOR, DEFAULT_ITEMS_TEXT_COLOR))

        private fun parse(text: String?) = try {
            Color.parseColor("#$text")
        } catch (e: IllegalArgumentException) {
            Color.parseColor("#$DEFAULT_ITEMS_TEXT_COLOR")
        }
    }
}
