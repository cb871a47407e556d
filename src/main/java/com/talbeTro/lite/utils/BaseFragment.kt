package com.talbeTro.lite.utils

import androidx.fragment.app.Fragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A fragment with a coroutine scope on the main thread that ends when the fragment is destroyed.
 */
open class BaseFragment : Fragment() {

    val scope = MainScope()

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
