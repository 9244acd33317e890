/*
 * Tests the personalization plug-in's method channel against a PersonalizationServer that knows
 * one client and one user. The helpers unwrap a reply in layers: call returns the raw channel
 * reply, json parses its string value, value takes that object's value field, and error formats
 * its error object. Most tests start with setUp, which launches the app, calls init and sets the
 * main request parameters. login then has the server issue a code and exchanges it, so later calls
 * run with the tokens that login returned.
 */
package net.belteria.personalization_plugin

import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import personalizationserver.PersonalizationServer
import start.AppHost

/** The customer account's calls, from the Dart side through the plug-in to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PersonalizationPluginTest {
    /**
     * Started for each test instance with one client and one user; stop in the After method shuts
     * it down.
     */
    private val server = PersonalizationServer.start().apply { addClient("app", "app-secret"); addUser("ann", "pw") }
    private val host = AppHost()

    @After
    fun stop() = server.stop()

    private fun call(method: String, args: Map<String, Any?>? = null) =
        host.call("belteria.personalization/methodChannel", method, args)

    /**
     * The reply's value must be a JSON string, and any other value fails the cast.
     */
    private fun json(method: String, args: Map<String, Any?>? = null) = JSONObject(call(method, args).value as String)

    /**
     * get throws a JSONException when the field is missing, so an error reply fails here instead
     * of yielding null.
     */
    private fun value(method: String, args: Map<String, Any?>? = null): Any = json(method, args).get("value")

    /** The error of a LibResult reply, as "code message". */
    private fun error(method: String, args: Map<String, Any?>? = null) =
        json(method, args).getJSONObject("error").let { "${it.getInt("code")} ${it.getString("message")}".trim() }

    /**
     * The parameters travel as one JSON string; only the client name varies, and signsInAndOut
     * shows that a different client makes the stored login no longer count.
     */
    private fun parameters(client: String = "app") = mapOf(
        "parameters" to JSONObject(mapOf(
            "baseUrl" to server.baseUrl, "client" to client,
            "accessTokenRequestParameters" to mapOf(
                "tokenUrl" to server.tokenUrl, "grantType" to "authorization_code", "identifier" to "app",
                "secret" to "app-secret", "redirectUrl" to "app://signed-in",
            ),
        )).toString()
    )

    /**
     * Every test that signs in uses this order: launch, then init, then the main parameters that
     * login needs.
     */
    private fun setUp() {
        host.launch()
        call("init")
        call("setMainRequestParameters", parameters())
    }

    /** Logs in as ann; returns the stored login (tokens). */
    private fun login(verifier: String = "v"): JSONObject {
        // The challenge is always built from "v", so the server refuses a login with any other
        // verifier; the verifier also becomes part of the code's name.
        server.giveCode("code-$verifier", "ann", PersonalizationServer.s256("v"))
        val reply = json("login", mapOf("code" to "code-$verifier", "codeVerifier" to verifier))
        // Login replies use the upper-case fields CODE, RESULT and ERROR instead of value and
        // error, and CODE 1 means success.
        assertEquals(1, reply.getInt("CODE"))
        return JSONObject(reply.getString("RESULT"))
    }

    /**
     * In these tests the status is 1 once signed in, 2 with no valid login and 3 after the access
     * token has expired.
     */
    private fun loginStatus() = json("getLoginStatus").getInt("CODE")

    private fun createProfile(login: JSONObject): String {
        val idToken = login.getJSONObject("tokenResultParameters").getString("idToken")
        return value("createProfile", mapOf("provider" to "p", "idToken" to idToken)).toString()
    }

    /**
     * Checks the setup errors before and after init, then that a failed login is both returned to
     * the caller and written to the console and file logs.
     */
    @Test
    fun setsUpAndKeepsLogs() {
        host.launch()
        // Before init, reading the parameters fails with code "1".
        assertEquals("1", call("getMainRequestParameters").error?.first)
        assertEquals("", call("init", mapOf("isDebugMode" to false)).value)
        // Without main parameters no login is tried.
        val noParameters = json("login", mapOf("code" to "c"))
        assertEquals(2, JSONObject(noParameters.getString("ERROR")).getInt("code"))

        assertEquals("", call("setMainRequestParameters", parameters()).value)
        val set = value("getMainRequestParameters") as JSONObject
        assertEquals(server.tokenUrl, set.getJSONObject("accessTokenRequestParameters").getString("tokenUrl"))

        assertEquals("", call("setConsoleLoggingEnabled", mapOf("isDebugMode" to true)).value)
        // A code the server never gave: its error reaches the caller, and the logs tell of it.
        val failed = json("login", mapOf("code" to "unknown", "codeVerifier" to "v"))
        // The server's 400 for an unknown code reaches the caller unchanged.
        assertEquals(400, JSONObject(failed.getString("ERROR")).getInt("code"))
        // Console logging is on only between the two setConsoleLoggingEnabled calls.
        assertTrue(ShadowLog.getLogs().any { it.tag.contains("LoginManager") })
        call("setConsoleLoggingEnabled", mapOf("isDebugMode" to false))

        // getLogsFile answers a list of paths, and one of the files must hold the server's
        // message, so logging reaches files as well.
        val files = call("getLogsFile").value as List<*>
        assertTrue(files.any { File(it as String).readText().contains("unknown or used code") })
    }

    @Test
    fun signsInAndOut() {
        setUp()
        assertEquals(2, loginStatus())
        // A verifier that does not match the code's challenge is refused by the server.
        server.giveCode("c", "ann", PersonalizationServer.s256("right"))
        val refused = json("login", mapOf("code" to "c", "codeVerifier" to "wrong"))
        assertEquals(400, JSONObject(refused.getString("ERROR")).getInt("code"))

        // With a lifetime of 0, the token from the next login expires at once, so the status reads
        // 3 and getUserStatus is refused with 401.
        server.tokenLifetimeSeconds = 0
        val first = login()
        assertEquals("app", first.getString("clientID"))
        assertEquals(3, loginStatus())
        assertEquals("401 invalid or expired access token", error("getUserStatus"))

        server.tokenLifetimeSeconds = 3600
        // Refreshing works without a valid access token and gives a token that differs from the
        // first one.
        val refreshed = value("refreshToken") as JSONObject
        val token = refreshed.getJSONObject("tokenResultParameters").getString("token")
        assertTrue(token != first.getJSONObject("tokenResultParameters").getString("token"))
        assertEquals(1, loginStatus())
        assertEquals(1, (value("getUserStatus") as JSONObject).getInt("status"))

        // A different client makes the status read 2; the original parameters are restored before
        // logout.
        call("setMainRequestParameters", parameters(client = "other"))
        assertEquals(2, loginStatus())
        call("setMainRequestParameters", parameters())

        assertEquals("", call("logout").value)
        assertEquals(2, loginStatus())
        // After logout both calls fail with a bare code; error trims the trailing space left when
        // the message is empty.
        assertEquals("3", error("getUserStatus"))
        assertEquals("8", error("refreshToken"))
    }

    /**
     * Creates a profile and checks duplicate creation, reading and updating; it then shows that
     * refreshProfile changes the server copy while getUserProfile keeps serving a cached one until
     * clearCache is called.
     */
    @Test
    fun createsReadsAndChangesTheProfile() {
        setUp()
        val login = login()
        assertEquals(1, (value("getUserStatus") as JSONObject).getInt("status"))
        val id = createProfile(login)
        assertEquals("409 the profile exists", error("createProfile", mapOf(
            "provider" to "p", "idToken" to login.getJSONObject("tokenResultParameters").getString("idToken"))))
        // The user status moves from 1 to 2 once a profile exists.
        assertEquals(2, (value("getUserStatus") as JSONObject).getInt("status"))

        val profile = value("getUserProfile") as JSONObject
        assertEquals(id, profile.getString("id"))
        assertEquals("ann", profile.getString("userName"))

        val update = mapOf("userId" to id, "profileAsJson" to """{"firstName":"Ann","phoneNumber":"123"}""")
        // The update answers with an empty JSON object.
        assertEquals("{}", call("updateUserProfile", update).value)
        assertEquals("Ann", (value("getUserProfile") as JSONObject).getString("firstName"))

        // The account is renamed elsewhere: refreshProfile takes it into the profile, which the
        // app shows once its cache is cleared.
        server.account("ann")!!.userName = "anna"
        assertEquals(id, value("refreshProfile").toString())
        assertEquals("ann", (value("getUserProfile") as JSONObject).getString("userName"))
        // clearCache answers null as its value, unlike the empty string that other calls without a
        // result return.
        assertEquals(null, call("clearCache").value)
        assertEquals("anna", (value("getUserProfile") as JSONObject).getString("userName"))
    }

    /**
     * Changes the password, name, security question and marketing consent, then deactivates and
     * deletes the account; each step after the password change uses the new password.
     */
    @Test
    fun changesAndDeletesTheAccount() {
        setUp()
        val id = createProfile(login())
        fun asJson(vararg pairs: Pair<String, String>) = JSONObject(pairs.toMap()).toString()

        // a call without its argument is answered with an error
        assertEquals("error", call("changePassword").error?.first)
        val wrong = asJson("oldPassword" to "nope", "newPassword" to "pw2")
        assertEquals("403 wrong password", error("changePassword", mapOf("changePasswordDataAsJson" to wrong)))
        val password = asJson("oldPassword" to "pw", "newPassword" to "pw2")
        assertTrue((value("changePassword", mapOf("changePasswordDataAsJson" to password)) as JSONObject).has("passwordChanged"))

        val name = asJson("newUserName" to "anna", "password" to "pw2")
        assertEquals("anna", (value("changeUserName", mapOf("changeUserNameDataAsJson" to name)) as JSONObject).getString("userName"))

        val question = asJson("newValue" to "blue", "password" to "pw2")
        assertEquals("{}", call("changeSecurityQuestion", mapOf(
            "userPropertyId" to id, "changeSecurityQuestionParameterAsJson" to question)).value)

        // Argument keys differ in case between methods, such as MarketingDataAsJson and
        // changePasswordDataAsJson, and must be passed exactly as they stand.
        val marketing = value("confirmMarketing", mapOf("MarketingDataAsJson" to asJson("value" to "email"))) as JSONObject
        assertEquals("email", marketing.getString("marketingConsent"))

        val byAnswer = asJson("securityQuestionAnswer" to "blue")
        // Deactivation by security answer sets status 3, and the user status keeps the marketing
        // consent.
        assertEquals(3, (value("deactivateUserProfile", mapOf("DeactivationDataAsJson" to byAnswer)) as JSONObject).getInt("status"))
        val status = value("getUserStatus") as JSONObject
        assertEquals(3, status.getInt("status"))
        assertEquals("email", status.getString("marketingConsent"))

        // summaryResult 0 means nothing blocks deletion; an open ID verification session makes it
        // 1.
        assertEquals(0, (value("canDeleteUserProfile") as JSONObject).getInt("summaryResult"))
        // The old password is refused, so deletion checks the changed password.
        assertEquals("403 wrong name or password", error("deleteUserProfile", mapOf("name" to "anna", "password" to "pw")))
        val deleted = value("deleteUserProfile", mapOf("name" to "anna", "password" to "pw2")) as JSONObject
        assertEquals("anna", deleted.getString("userName"))
        assertEquals(null, server.account("anna"))
        // With the account deleted, its access token is refused.
        assertEquals("401 invalid or expired access token", error("getUserStatus"))
    }

    @Test
    fun keepsIdVerificationSessions() {
        setUp()
        createProfile(login())
        // documentType is passed as a string, and the query params repeat both the session id and
        // the type.
        val created = value("createIdVerificationSession", mapOf("documentType" to "2")) as JSONObject
        val id = created.getLong("sessionId").toString()
        assertEquals("sessionId=$id&documentType=2", created.getString("accountIdQueryParams"))

        val info = value("getIdVerificationSessionInfo", mapOf("SessionId" to id)) as JSONObject
        assertEquals("2", info.getString("documentType"))
        // Without a SessionId the same method lists all sessions, which here is one.
        assertEquals(1, (value("getIdVerificationSessionInfo", emptyMap()) as org.json.JSONArray).length())
        // An open session holds the deletion back.
        assertEquals(1, (value("canDeleteUserProfile") as JSONObject).getInt("summaryResult"))

        assertEquals("{}", call("deleteIdVerificationSessionInfo", mapOf("SessionId" to id)).value)
        // Once deleted, the session is unknown to the server and the lookup answers 404.
        assertEquals("404 no session $id", error("getIdVerificationSessionInfo", mapOf("SessionId" to id)))
        assertEquals(0, (value("canDeleteUserProfile") as JSONObject).getInt("summaryResult"))
    }
}
