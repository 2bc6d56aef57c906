/*
 * Holds the list of areas that Gson reads from the "areas" key.
 */
package com.landalia.sweetheart.uc.picker

import com.google.gson.annotations.SerializedName

data class Data(
        @SerializedName("areas")
        val areas: List<AreaBean>
)
