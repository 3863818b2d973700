/*
 * Holds two strings; the generated equality compares name and description together.
 */
package com.belranix.vyrtrack.data.model

data class NameDescriptionObject(
    val name:String,
    val description:String
)
