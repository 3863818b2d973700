/*
 * Holds status and message strings with a mutable list of NameDescriptionObject entries.
 */
package com.belranix.vyrtrack.data.model

data class GetVehicleCommands(
    val status:String,
    val msg:String,
    val items:MutableList<NameDescriptionObject>
)
