/*
 * Switches the status bar between dark icons and light icons across Android versions and vendor
 * ROMs. The public methods try three routes: a MIUI extra window flag, a Meizu LayoutParams field
 * and, on Android 6.0 and later, the platform SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. They try these in a
 * different order for each direction and return an int naming the route that worked. The
 * reflective setters catch every exception and return false, which is how a missing vendor API is
 * detected. Two private checks read the MIUI version code from build.prop and the Flyme version
 * from Build.DISPLAY.
 */
package com.landalia.sweetheart.helper

import android.app.Activity
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.io.File
import java.io.FileInputStream
import java.util.Properties
import kotlin.jvm.JvmStatic

/**
 * @title:  状态类帮助类
 */

object StatusBarHelper {

    /**
     * light:android6.0加入类似ios 修改状态栏字体和icon深色接口
     * flyme:魅族自家接口
     * miui:小米自家接口
     *
     * 返回 1: MIUI, 2: Flyme 或 6.0 接口, 0: 未设置
     */
    @JvmStatic
    fun statusBarLightMode(activity: Activity): Int {
        // Below KitKat nothing is attempted and 0 is returned. MIUI is tried first, and on 6.0+
        // its setter also writes the platform flags, so the branch below runs only when neither
        // vendor route succeeded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMIUIStatusBarLightMode(activity.window, true)) {
                return 1
            } else if (setFlymeStatusBarLightMode(activity.window, true)) {
                return 2
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android6.0加入类似ios 修改状态栏字体和icon深色接口
                    // The plain assignment replaces every other systemUiVisibility bit the window
                    // had. Only LAYOUT_FULLSCREEN, which lets content draw under the status bar,
                    // remains beside the light-bar flag.
                    activity.window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    return 2
                }
            }
        }
        return 0
    }

    /**
     * light:android6.0加入类似ios 修改状态栏字体和icon深色接口
     * flyme:魅族自家接口
     * miui:小米自家接口
     */
    @JvmStatic
    fun statusBarDarkMode(activity: Activity): Int {
        var result = 0
        // On 6.0+ the light-bar bit is cleared by writing LAYOUT_FULLSCREEN alone, and 3 is
        // returned. Any MIUI or Meizu flag set earlier is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0
            activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            return 3
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上
            if (setFlymeStatusBarLightMode(activity.window, false)) {
                result = 2
            } else if (setMIUIStatusBarLightMode(activity.window, false)) {
                result = 1
            }
        }
        return result
    }

    /**
     * Reads the static bit value of MEIZU_FLAG_DARK_STATUS_BAR_ICON, then sets it in the window's
     * meizuFlags field when dark is true or clears it otherwise. On ROMs without these fields,
     * getDeclaredField throws and the method returns false.
     */
    @JvmStatic
    private fun setFlymeStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // The changed params take effect only once they are assigned back to the window.
                window.attributes = lp
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Calls setExtraFlags through reflection. When dark is true it passes the flag as both
     * arguments; otherwise it passes 0 with the flag, following the flags/mask pattern of
     * Window.setFlags. If the class or method is missing, it returns false before the decor view
     * is touched.
     */
    @JvmStatic
    private fun setMIUIStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // The field is static, so Java reflection ignores the object passed to getInt.
                darkModeFlag = field.getInt(layoutParams)
                val setExtraFlags = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                // 非 MIUI 系统，不再设置 decorView
                return result
            }

            // On 6.0+ the platform flags are written to match as well. With dark = false,
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN replaces all bits, which clears the light-bar
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                try {
                    val decorView = window.decorView
                    if (dark) {
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else {
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }

                    result = true

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return result
    }

    /**
     * Loads build.prop from the system root directory and returns true when
     * ro.miui.ui.version.code is 5 or more. A missing property gives false. An unreadable file or
     * a non-numeric value throws inside the try and also gives false.
     */
    @JvmStatic
    private val isMiUIV7OrAbove: Boolean
        get() = try {
            val prop = Properties()
            prop.load(FileInputStream(File(Environment.getRootDirectory(), "build.prop")))
            prop.getProperty("ro.miui.ui.version.code", null)
                    ?.let { it.toInt() >= 5 }
                    ?: false
        } catch (e: Exception) {
            false
        }

    @JvmStatic
    private fun isFlymeV4OrAbove(): Boolean {
        val displayId = Build.DISPLAY
        if (!TextUtils.isEmpty(displayId)) {
            if (displayId.contains("Flyme")) {
                val flyMe = displayId.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (str in flyMe) {
                    if (Regex("^[4-9]\\.(\\d+\\.)+\\S*").matches(str)) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
