package com.landalia.sweetheart.entity

/**
 * The two results a zip request combines.
 */
data class ZipResult<T1, T2>(val t1: HttpResult<T1>, val t2: HttpResult<T2>)
