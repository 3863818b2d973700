/*
 * Holds status and message strings with a mutable list of VehicleTrackingObject entries.
 */
package com.belranix.vyrtrack.data.model

data class GetVehicleTrackingData(
    val status:String,
    val msg:String,
    val items:MutableList<VehicleTrackingObject>
)
