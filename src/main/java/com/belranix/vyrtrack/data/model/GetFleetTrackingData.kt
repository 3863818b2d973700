/*
 * Holds status and message strings with a mutable list of FleetTrackingObject entries, which stays
 * editable through the read-only property.
 */
package com.belranix.vyrtrack.data.model

data class GetFleetTrackingData(
    val status:String,
    val msg:String,
    val items:MutableList<FleetTrackingObject>
)
