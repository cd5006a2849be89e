/*
 * IOException subclass that carries a status, an optional code and a retryable flag alongside its
 * message.
 */
package il.co.elravio.amalim.data.api

import java.io.IOException

class ApiException(
    val status: Int,
    val code: String?,
    message: String,
    val retryable: Boolean,
) : IOException(message)
