package com.landalia.sweetheart.entity

data class TabTag(val title: String, val tag: String)
