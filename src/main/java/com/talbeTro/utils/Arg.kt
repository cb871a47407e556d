package com.talbeTro.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

/** The one argument key of a fragment whose arguments are a single object. */
private const val ARG = "arg"

/** The object stored with arg(value) in this fragment's arguments. */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T> Fragment.arg(): T = requireArguments().getSerializable(ARG) as T

/** Stores value as this fragment's argument, read back with arg(). */
fun Fragment.arg(value: Serializable) {
    arguments = (arguments ?: Bundle()).apply { putSerializable(ARG, value) }
}
