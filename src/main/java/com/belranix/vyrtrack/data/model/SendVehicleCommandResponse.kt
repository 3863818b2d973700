/*
 * Carries only status and message strings, with no item list.
 */
package com.belranix.vyrtrack.data.model

data class SendVehicleCommandResponse(
    val status:String,
    val msg:String
)
