/*
 * Holds one sensitive word entry, with every field mutable and nullable.
 */
package com.landalia.sweetheart.entity

class SensitiveWord {
    var addTime: String? = ""
    var id: String? = ""
    var state: Int? = 1
    var word: String? = ""
}
