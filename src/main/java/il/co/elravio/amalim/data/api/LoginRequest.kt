/*
 * Login request body pairing a username with a PIN for kotlinx serialization.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val username: String, val pin: String)
