package com.landalia.sweetheart

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in Robolectric against the server stand-in and prints each screen it reaches
 * (README: "Run the app"). Steps come from -Dsteps, separated by ';': "click:<view id>",
 * "type:<view id>=<text>", "back", "wait"; -Duser=<phone>/<password> registers a user first.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val driver = AppDriver(log = true)
        System.getProperty("user")?.split("/")?.let { driver.server.addUser(it[0], it[1]) }
        driver.launch()
        for (step in System.getProperty("steps", "").split(";").filter { it.isNotBlank() }) {
            println("> $step")
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> driver.click(arg)
                "type" -> arg.split("=", limit = 2).let { driver.type(it[0], it[1]) }
                "back" -> driver.back()
                else -> driver.settle()
            }
            driver.print()
        }
        driver.close()
    }
}
