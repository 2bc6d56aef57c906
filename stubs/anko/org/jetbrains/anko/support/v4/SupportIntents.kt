// Stand-in for Anko support-v4 Commons (not served): the Fragment members the app calls.
@file:JvmName("AnkoSupportIntents")

package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.AnkoInternals

/** Builds an Intent for [T] from this fragment's activity, carrying [params]. */
inline fun <reified T : Activity> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(requireActivity(), T::class.java, params)

/** Starts activity [T] from this fragment's activity with [params] as extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

/** Shows a short toast from this fragment's activity and returns it. */
fun Fragment.toast(message: CharSequence): Toast =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
