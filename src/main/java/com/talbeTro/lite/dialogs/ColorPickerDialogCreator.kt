/*
 * Keeps the colour being picked in color and rebuilds the preview and four sliders from it each
 * time the dialog is created. Any slider move rebuilds the whole ARGB value from all four bars, so
 * color and the preview stay in step. OK sends the colour back through the target-fragment link
 * set in create, with the request code carrying the caller's id.
 */
package com.talbeTro.lite.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.talbeTro.R

/**
 * Picks a colour with four sliders (alpha, red, green, blue) over a preview; OK hands it to the
 * listener, the fragment that opened the dialog, with the id it gave.
 */
class ColorPickerDialogCreator : DialogFragment() {

    interface OnColorChangedListener {
        fun colorChanged(color: Int, id: Int)
    }

    /** The colour shown. */
    var color = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state wins because it holds what the user had slid to before recreation; the
        // arguments only hold the starting colour.
        color = (savedInstanceState ?: requireArguments()).getInt(COLOR)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val preview = View(context).apply { setBackgroundColor(color) }
        layout.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (48 * context.resources.displayMetrics.density).toInt()))
        val bars = List(4) { i ->
            SeekBar(context).apply {
                max = 255
                // Slider i gets byte 3 - i of the colour. For 0x80FF4020, slider 0 shifts by 24
                // and gets 0x80 (alpha), and slider 3 shifts by 0 and gets 0x20 (blue).
                progress = color shr (24 - 8 * i) and 0xff
            }
        }
        bars.forEach { bar ->
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The listeners are attached only after every bar has its starting progress,
                    // so building the bars does not rewrite color.
                    color = Color.argb(bars[0].progress, bars[1].progress, bars[2].progress, bars[3].progress)
                    preview.setBackgroundColor(color)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            layout.addView(bar)
        }
        return AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ ->
                @Suppress("DEPRECATION")
                (targetFragment as OnColorChangedListener).colorChanged(color, targetRequestCode)
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(COLOR, color)
    }

    companion object {
        private const val COLOR = "color"

        /** The picker opened on color; listener, a fragment, is told the colour picked with which. */
        @Suppress("DEPRECATION")
        fun create(color: Int, which: Int, listener: OnColorChangedListener) = ColorPickerDialogCreator().apply {
            arguments = bundleOf(COLOR to color)
            // The listener is cast to Fragment, so passing a listener that is not a Fragment
            // throws a ClassCastException here.
            setTargetFragment(listener as Fragment, which)
        }
    }
}
