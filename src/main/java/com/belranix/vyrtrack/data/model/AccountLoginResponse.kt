/*
 * Immutable holder for a status, a message text and a description string.
 */
package com.belranix.vyrtrack.data.model

data class AccountLoginResponse(
    val status: String,
    val msg: String,
    val description: String
)
