// The start (not a test of the suite): runs the app under Robolectric through its manifest, then
// sends the Dart-side calls given in the file named by -Dcalls and in -Dcall, one a line:
//     <channel> <method> [<JSON arguments>]
// printing each reply, the events sent meanwhile, and the top activity with the texts it shows
// (with its dialog's) once they have settled.
// A call line may name a stand-in server as ${name} (see servers): it is started on first use and
// its base URL put in. The line `start signIn {"username", "password"}` signs in to the ticket
// shop (see signIn); `start back` presses back on the top activity. See the README for the command.
package start

import de.rendavia.mobileservice.login.dto.LoginCredentialsDto
import de.rendavia.mobileservice.login.dto.LoginRequestDto
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import de.rendavia.mticket.di.product.MainComponentLocator
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import mobileservice.MobileServiceServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import personalizationserver.PersonalizationServer

@RunWith(RobolectricTestRunner::class)
class StartApp {

    /** The stand-in servers the calls may name, each started on first use; the value is its base URL. */
    private val servers: Map<String, Lazy<String>> = mapOf(
        "personalizationServer" to lazy { PersonalizationServer.startWithExampleAccount().baseUrl },
    )

    @Test
    fun start() {
        val lines = (System.getProperty("calls")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() } ?: emptyList()) +
            listOfNotNull(System.getProperty("call")?.takeIf { it.isNotBlank() })
        val host = AppHost()
        // The stand-in servers, and the app's settings pointing at them
        val mobileService = MobileServiceServer.fromFile(UUID.randomUUID().toString(), File("examples/mobileservice.json"))
        mobileService.pointBackendsAt(host.app)
        host.startProviders()
        val first = host.launch()
        println("started ${host.app.javaClass.name}, top activity ${first.javaClass.name}")
        for (line in lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .map { Regex("""\$\{(\w+)}""").replace(it) { m -> servers[m.groupValues[1]]?.value ?: m.value } }) {
            val parts = line.split(Regex("\\s+"), limit = 3)
            val arguments = parts.getOrNull(2)?.let { fromJson(JSONTokener(it).nextValue()) }
            println("> ${parts[0]} ${parts[1]} ${parts.getOrNull(2) ?: ""}")
            val seen = host.dart.events.size
            val reply = if (parts[0] == "start" && parts[1] == "signIn") signIn(host, arguments as Map<*, *>)
            else if (parts[0] == "start" && parts[1] == "back") run { host.top?.onBackPressed(); host.settle(); "" }
            else host.call(parts[0], parts[1], arguments)
            println("< $reply")
            host.settleTexts()
            host.dart.events.drop(seen).forEach { (channel, event) -> println("  event on $channel: $event") }
            println("  top activity ${host.top?.javaClass?.name}: ${host.texts()}")
        }
        mobileService.close()
    }

    /**
     * The start's own step `start signIn {"username", "password"}`: signs in to the ticket shop as
     * its login screen does (MobileShopSession.login) and waits until the library has told its
     * login listeners (after the ticket sync it starts has been scheduled).
     */
    private fun signIn(host: AppHost, arguments: Map<*, *>): Any? {
        var signedIn = false
        val listener = object : TickeosLibraryLoginEventListener {
            override fun onUserLoggedIn() { signedIn = true }
            override fun onUserLoggedOut() = Unit
        }
        TickeosLibrary.addLoginEventListener(listener)
        val status = runCatching {
            runBlocking {
                MainComponentLocator.getMainComponent(host.app).session.login(
                    LoginRequestDto(LoginCredentialsDto(arguments["username"] as String, arguments["password"] as String)), true
                )
            }
        }
        host.settle(20_000) { signedIn || status.isFailure }
        TickeosLibrary.removeLoginEventListener(listener)
        return status.getOrElse { it.toString() }
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
