/*
 * Carries the filter criteria for a user search.
 */
package com.landalia.sweetheart.entity

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so an instance can travel in an Intent or Bundle; each
 * maximum comes before its minimum in the constructor.
 */
@Parcelize
data class SearchEntity(
    val address: String,//城市编码
    val ageMax: Int,//年龄最小-最大段
    val ageMin: Int,
    val distanceMax: Int,//距离最小-最大段
    val distanceMin: Int,
    val edu: String,//学历（最低）
    val height: String,//身高范围
    val income: String,//收入（最低）
    val shape: String//体型
) : Parcelable
