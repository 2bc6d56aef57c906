/*
 * Carries the unparsed response text together with the parse error that rejected it.
 */
package com.landalia.sweetheart.net

class DataThrowable(
        val originalData: String,
        val reason: Throwable) : Throwable()
