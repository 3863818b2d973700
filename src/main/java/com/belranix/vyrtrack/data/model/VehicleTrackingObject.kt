package com.belranix.vyrtrack.data.model

/**
 * One position report of a vehicle; speed, odometer and temperature carry their units as separate strings.
 */
data class VehicleTrackingObject(
    val latitude: Double,
    val longitude: Double,
    val altitude: Int,
    val heading: Double,
    val address: String,
    val speed: Double,
    val speed_units: String,
    val timestamp_date: String,
    val timestamp_time: String,
    val estado: String,
    val battery: Int,
    val odometer: Long,
    val odometer_units: String,
    val temperature_sensor: Double,
    val temperature_units: String
)
