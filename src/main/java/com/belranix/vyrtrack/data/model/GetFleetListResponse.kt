/*
 * Holds status and message strings with a mutable list of IdDescObject entries; the property is
 * read-only, but the list's contents can still change.
 */
package com.belranix.vyrtrack.data.model

data class GetFleetListResponse(
    val status:String,
    val msg:String,
    val items: MutableList<IdDescObject>,
)
