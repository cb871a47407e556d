/*
 * Builds a dialog for editing skin colors, with one row per label holding a label, a text field
 * for a hex color and a button that opens a color picker. Subclasses draw the preview in
 * updatePreview and may add rows in addExtraViews. Labels, fields, picker ids and preference keys
 * are matched by row index. The starting colors come from the arguments or from saved state and
 * are written into the fields. Picker results update both a field and the colors array, and OK
 * writes every field's text to SharedPreferences.
 */
package com.talbeTro.lite.preferences

import android.app.AlertDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.talbeTro.R
import com.talbeTro.lite.dialogs.ColorPickerDialogCreator

import org.koin.android.ext.android.inject

/**
 * Provides a skeleton implementation of a DialogFragment to edit skin colors.
 */
abstract class SkinDialogCreator(private val labels: IntArray, private val prefKeys: Array<String>) : DialogFragment(),
        ColorPickerDialogCreator.OnColorChangedListener {

    /**
     * One field per label, in label order; the list index is the row index used by colorChanged
     * and saveSkin.
     */
    protected val editText: MutableList<EditText> = ArrayList()
    protected val bodyText: MutableList<TextView> = ArrayList()
    protected val prefs: SharedPreferences by inject()
    protected lateinit var colors: Array<String>
    protected lateinit var titleText: TextView
    protected lateinit var titleLayout: View
    protected lateinit var innerLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so colors chosen in the picker survive recreation;
        // onSaveInstanceState writes them under the same key.
        val bundle = savedInstanceState ?: arguments!!
        // A missing array becomes empty, and then no field is prefilled.
        colors = bundle.getStringArray(COLORS) ?: arrayOf()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(requireContext())
        val editFolderSkinLayout = layoutInflater.inflate(R.layout.edit_folder_skin, null)
        innerLayout = editFolderSkinLayout.findViewById(R.id.inner_layout)
        var i = 0
        while (i < labels.size) {
            val label = labels[i]
            val pickColorLayout = layoutInflater.inflate(R.layout.pick_color_layout, null)
            val bodyTextLabel = pickColorLayout.findViewById<TextView>(R.id.pick_color_label)
            bodyTextLabel.setText(label)
            bodyText.add(bodyTextLabel)
            val bodyTextColor = pickColorLayout.findViewById<EditText>(R.id.title_color)
            innerLayout.addView(pickColorLayout)
            // The row index goes to the picker as its id, so colorChanged knows which field to
            // update.
            addChooseColorDialog(pickColorLayout, R.id.choose_title, bodyTextColor, i)
            editText.add(bodyTextColor)
            i++
        }
        // These views are assigned before updatePreview runs, so an implementation can read them
        // without hitting an uninitialized lateinit.
        titleLayout = editFolderSkinLayout.findViewById(R.id.titleLayout)
        titleText = editFolderSkinLayout.findViewById(R.id.title_text)
        addExtraViews(innerLayout)
        // Fills fields by index from colors; entries are hex digits without a leading '#'.
        for (n in colors.indices) {
            editText[n].setText(colors[n])
        }
        updatePreview()
        return AlertDialog.Builder(requireContext())
                .setView(editFolderSkinLayout)
                .setPositiveButton(R.string.alert_dialog_ok) { dialog, whichButton -> saveSkin() }
                .setNegativeButton(R.string.alert_dialog_cancel, null).create()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray(COLORS, colors)
    }

    protected open fun addExtraViews(innerLayout: LinearLayout) {}

    /**
     * Stores each field's raw text under prefKeys at the same index. apply writes asynchronously,
     * then the onOkClicked hook runs.
     */
    protected open fun saveSkin() {
        val editor = prefs.edit()
        for (i in editText.indices) {
            editor.putString(prefKeys[i], editText[i].text.toString())
        }
        editor.apply()
        onOkClicked()
    }

    protected open fun onOkClicked() {}

    private fun addChooseColorDialog(
            pickColorLayout: View,
            dialogButtonId: Int,
            text: EditText,
            which: Int
    ) {
        pickColorLayout.findViewById<View>(dialogButtonId).setOnClickListener {
            // Text that does not parse, including an empty field, starts the picker at gray.
            val color = parseColor(text)
            ColorPickerDialogCreator.create(color, which, this@SkinDialogCreator)
                .show(parentFragmentManager, "ColorPickerDialogCreator")
        }

        // Refresh the preview on every key press without consuming the event
        text.setOnKeyListener { _, _, _ ->
            updatePreview()
            false
        }
    }

    protected abstract fun updatePreview()

    /**
     * id is the row index given in addChooseColorDialog; the field and the array entry get the
     * same string.
     */
    override fun colorChanged(color: Int, id: Int) {
        editText[id].setText(toRgb(color))
        colors[id] = toRgb(color)
        updatePreview()
    }

    companion object {
        private const val COLORS = "colors"

        /**
         * A '#' is prepended, so a field should hold six or eight hex digits. For example,
         * "ff0000" is opaque red, while "xyz" gives gray.
         */
        private fun parseColor(edit: EditText): Int {
            return try {
                Color.parseColor("#" + edit.text)
            } catch (e: IllegalArgumentException) {
                Color.GRAY
            }
        }

        /**
         * Produces eight lowercase hex digits in AARRGGBB order; for example, Color.RED
         * (0xFFFF0000) gives "ffff0000".
         */
        private fun toRgb(color: Int): String {
            val alpha = toHexString(Color.alpha(color))
            val red = toHexString(Color.red(color))
            val green = toHexString(Color.green(color))
            val blue = toHexString(Color.blue(color))
            return alpha + red + green + blue
        }

        private fun toHexString(component: Int): String {
            var hex = Integer.toHexString(component)
            // Pads to two characters so every component has a fixed width; for example, 10 gives
            // "a" and then "0a".
            if (hex.length == 1) {
                hex = "0$hex"
            }
            return hex
        }
    }
}
