/*
 * Immutable holder for just a status string and a message string, with no payload.
 */
package com.belranix.vyrtrack.data.model

data class GetAndroidTokenData(
    val status: String,
    val msg: String
)
