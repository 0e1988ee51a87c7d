package app.jwt

import util.Base64Utils

/**
 * Reads the claims of a JWT (header.payload.signature). The signature is not checked: the app
 * only reads claims of tokens it was handed by its own server.
 */
class JwtReader(private val token: String) {

    private var payloadJson: String? = null

    /**
     * Base64url-decodes the payload part. Throws IllegalArgumentException when the token has no
     * payload part or the part is not valid base64url.
     */
    fun decode() {
        val parts = token.split('.')
        require(parts.size >= 2) { "Not a JWT: expected header.payload[.signature]" }
        payloadJson = String(Base64Utils.decodeBase64(parts[1]), Charsets.UTF_8)
    }

    /**
     * The payload's JSON text; decode() must have run first.
     */
    fun payload(): String = checkNotNull(payloadJson) { "decode() has not run" }
}
