package com.landalia.sweetheart.extension

import android.content.Context
import com.landalia.sweetheart.entity.UserEntity

// The same helpers with the context as a parameter, for callers that have no receiver.

fun getString(context: Context, key: String, default: String): String = context.getString(key, default)

fun putBoolean(context: Context, key: String, value: Boolean) = context.putBoolean(key, value)

fun userInfo(context: Context): UserEntity? = context.userInfo()

fun isGuest(context: Context, prompt: Boolean = false): Boolean = context.isGuest(prompt)

fun showCenterToast(context: Context, text: String) = context.showCenterToast(text)

fun dp2px(context: Context, dp: Float): Int = context.dp2px(dp)
