/*
 * Stand-in for the two outside ends of Firebase sign-in that the FirebaseAuth stand-in needs: the
 * signing of ID tokens (checked by the stand-in server's /v1/auth/firebase) and the mails a user
 * would get. Tokens are JWTs signed with HMAC-SHA256 under a key only these stand-ins use, valid
 * for one hour. Mails are kept in memory, newest last.
 */
package stubs.firebase

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

object StandInIdToken {
    private val key = SecretKeySpec("pa stand-in sign-in key".toByteArray(), "HmacSHA256")
    private val base64 = Base64.getUrlEncoder().withoutPadding()

    fun mint(uid: String, email: String, verified: Boolean): String {
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("iss", "pa-stand-in")
            put("sub", uid)
            put("email", email)
            put("email_verified", verified)
            put("iat", now)
            put("exp", now + 3600)
        }
        val body = encode("""{"alg":"HS256","typ":"JWT"}""") + "." + encode(claims.toString())
        return body + "." + sign(body)
    }

    /** The claims of a token signed here that has not expired, else null. */
    fun verify(token: String?): JsonObject? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        val signature = sign(parts[0] + "." + parts[1])
        if (!MessageDigest.isEqual(signature.toByteArray(), parts[2].toByteArray())) return null
        val claims = try {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))) as? JsonObject
        } catch (e: IllegalArgumentException) {
            null
        } ?: return null
        val expires = claims["exp"]?.jsonPrimitive?.longOrNull ?: return null
        return claims.takeIf { expires > System.currentTimeMillis() / 1000 }
    }

    private fun encode(text: String) = base64.encodeToString(text.toByteArray())

    private fun sign(text: String) =
        base64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray()))
}

object StandInMail {
    const val VERIFY_EMAIL = "verifyEmail"
    const val RESET_PASSWORD = "resetPassword"

    class Mail(val to: String, val kind: String, val code: String)

    val sent = CopyOnWriteArrayList<Mail>()

    fun send(to: String, kind: String) {
        sent += Mail(to, kind, UUID.randomUUID().toString())
    }
}
