package com.landalia.sweetheart.extension

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.google.gson.Gson
import com.landalia.sweetheart.entity.UserEntity

private fun Context.preferences(): SharedPreferences =
    getSharedPreferences("sweetheart", Context.MODE_PRIVATE)

fun Context.putString(key: String, value: String) = preferences().edit().putString(key, value).apply()

fun Context.getString(key: String, default: String): String = preferences().getString(key, default) ?: default

fun Context.putBoolean(key: String, value: Boolean) = preferences().edit().putBoolean(key, value).apply()

fun Context.getBoolean(key: String, default: Boolean): Boolean = preferences().getBoolean(key, default)

fun Context.putStringSet(key: String, value: Set<String>) = preferences().edit().putStringSet(key, value).apply()

fun getStringSet(context: Context, key: String, default: Set<String>): Set<String> =
    context.preferences().getStringSet(key, default) ?: default

fun Context.remove(key: String) = preferences().edit().remove(key).apply()

/**
 * The logged-in user as last saved under "user", or null.
 */
fun Context.userInfo(): UserEntity? {
    val json = getString("user", "")
    return if (json.isEmpty()) null else Gson().fromJson(json, UserEntity::class.java)
}

/**
 * True when no one is logged in (a guest has no token). With [prompt] the guest is asked to log in.
 */
fun Context.isGuest(prompt: Boolean = false): Boolean {
    val guest = getString("token", "").isEmpty()
    if (guest && prompt) {
        showCenterToast("请先登录")
    }
    return guest
}

fun Context.showCenterToast(text: String) {
    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
    toast.setGravity(android.view.Gravity.CENTER, 0, 0)
    toast.show()
}

