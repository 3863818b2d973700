/*
 * Holds status and message strings with a read-only map from string keys to non-null values of any
 * type.
 */
package com.belranix.vyrtrack.data.model

data class StatusItemsResponse(
    val status:String,
    val msg:String,
    val items: Map<String,Any>
)
