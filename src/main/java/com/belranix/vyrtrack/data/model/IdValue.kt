/*
 * Pairs a string id with a value of any non-null type, so readers must cast it.
 */
package com.belranix.vyrtrack.data.model

data class IdValue(
    val id:String,
    val value:Any
)
