/*
 * Has the same fields as GetFleetListResponse, but is a separate type, so the two never compare as
 * equal.
 */
package com.belranix.vyrtrack.data.model

data class GetVehicleListResponse(
    val status:String,
    val msg:String,
    val items: MutableList<IdDescObject>,
)
