/*
 * Has the same two fields as SendVehicleCommandResponse, but is a separate type.
 */
package com.belranix.vyrtrack.data.model

data class StatusResponse(
    val status:String,
    val msg:String
)
