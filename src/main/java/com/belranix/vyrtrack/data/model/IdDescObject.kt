/*
 * Holds three strings; the generated equals and hashCode compare all three fields.
 */
package com.belranix.vyrtrack.data.model

data class IdDescObject(
    val id:String,
    val desc:String,
    val number:String
)
