/*
 * Immutable record of one device's reported position and state; speed and odometer carry their
 * units as separate strings, and the timestamp appears both as a Long and as date and time text.
 */
package com.belranix.vyrtrack.data.model

data class FleetTrackingObject(
    val deviceId: String,
    val deviceDesc: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Int,
    val heading: Double,
    val address: String,
    val speed: Double,
    val speed_units: String,
    val timestamp: Long,
    val timestamp_date: String,
    val timestamp_time: String,
    val estado: String,
    val battery: Int,
    val odometer: Long,
    val odometer_units: String,
    val number: String
)
