/*
 * Builds Ktor HTTP clients on the OkHttp engine that talk HTTPS to the configured host, exchange
 * JSON and turn failed responses into TICKeosException. Every outgoing request passes an HttpSend
 * interceptor that adds language, content type, a UTC date header and auth headers, then computes
 * an X-Api-Signature from those headers, the body, host, port, path and query using
 * HashUtils.getHmacSha512 keyed by the apiKey. The signature step must come last, because it reads
 * the headers set before it. recreate replaces the configuration and stored client together, while
 * getClient(authProvider) builds a fresh client on each call.
 */
package de.rendavia.mobileservice.core

import de.rendavia.mobileservice.component.InstantProvider
import de.rendavia.mobileservice.component.LanguageProvider
import de.rendavia.mobileservice.component.NetworkConfiguration
import de.rendavia.mobileservice.core.error.TICKeosException
import de.rendavia.mobileservice.core.error.TICKeosExceptionMessage
import de.rendavia.mobileservice.core.signature.ServerSignatureInterceptor
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.ParametersBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.userAgent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

internal class MobileServiceKtorClient(
    configuration: NetworkConfiguration,
    private val instantProvider: InstantProvider,
    private val languageProvider: LanguageProvider,
    private val authProvider: AuthProvider,
    internal val json: Json
) : ClientProvider {

    companion object {
        const val CONTENT_TYPE_DEFAULT = "application/json"
        const val X_API_SIGNATURE = "X-Api-Signature"
        const val X_EOS_DATE_KEY = "X-Eos-Date"
        const val METHOD_POST = "POST"
    }

    /**
     * Kept private and mutable so that recreate can swap it; callers only get the read-only view
     * below.
     */
    private var _configuration: NetworkConfiguration = configuration
    val configuration: NetworkConfiguration
        get() = _configuration

    /**
     * Assigned in init through recreate, so it is set before any getClient call.
     */
    private lateinit var client: HttpClient
    private val dateTimeFormatter = DateTimeFormatter.RFC_1123_DATE_TIME

    init {
        recreate(_configuration)
    }

    /**
     * Updates the configuration before building, so later getClient(authProvider) calls also use
     * this config.
     */
    fun recreate(config: NetworkConfiguration) {
        _configuration = config
        client = createHttpClient(config, authProvider)
    }

    private fun createHttpClient(
         config: NetworkConfiguration,
         authProvider: AuthProvider
    ): HttpClient {
        // Builds the base client first; the signing interceptor is then attached to its HttpSend
        // plugin.
        val httpClient = createHttpClient(config = config)

        // execute the following intercept on every single http request right before it will be sent/transmitted
        // this is the right place to add shared headers and parameter to each call of the API
        httpClient.plugin(HttpSend).intercept {

            it.header(HttpHeaders.AcceptLanguage, languageProvider.get())
            it.contentType(ContentType.Application.Json)
            // The formatter is RFC 1123 and the instant is moved to UTC, so the header is written
            // in GMT whatever the device zone.
            it.header(X_EOS_DATE_KEY, dateTimeFormatter.format(instantProvider.get().atOffset(ZoneOffset.UTC)))

            authProvider.getAuth().forEach { authHeader ->
                it.header(authHeader.name, authHeader.value)
            }

            // Reads the date, content type and auth headers set above, so moving this line earlier
            // would sign empty values instead.
            it.header(X_API_SIGNATURE, it.getApiSignatureForRequest(config.apiKey))

            // Passes the signed request on to the engine and returns its call.
            execute(it)
        }

        return httpClient
    }

    override fun getClient(): HttpClient = client

    /**
     * This builds a new client on every call, using the given auth, which the caller closes after
     * its request. The stored client is neither touched nor replaced.
     */
    override fun getClient(authProvider: AuthProvider): HttpClient {
        // Reads the current configuration, so it picks up any earlier recreate.
        return createHttpClient(config = configuration, authProvider = authProvider)
    }

    private fun createHttpClient(config: NetworkConfiguration): HttpClient {
        return HttpClient(OkHttp) {
            install(Resources)
            install(ContentNegotiation) {
                json(json)
            }

            engine {
                config {
                    // Only the read timeout is set here; the other timeouts keep the OkHttp
                    // defaults.
                    readTimeout(20, TimeUnit.SECONDS)

                    // Runs at the OkHttp level with the apiKey of this config, below the Ktor
                    // pipeline.
                    addInterceptor(ServerSignatureInterceptor(config.apiKey))
                }
            }

            // Non-2xx responses now throw ResponseException, which is what the validator below
            // turns into TICKeosException.
            expectSuccess = true

            HttpResponseValidator {
                handleResponseExceptionWithRequest { cause, request ->
                    val clientException = cause as? ResponseException ?: return@handleResponseExceptionWithRequest
                    val errorResponse: HttpResponse = clientException.response

                    // if the error body cannot be read or parsed, rethrow the original failure
                    val exceptionMessage = try {
                        val errorBody = errorResponse.bodyAsText()
                        json.decodeFromString(TICKeosExceptionMessage.serializer(), errorBody)
                    } catch (t: Throwable) {
                        cause.addSuppressed(t)
                        throw cause
                    }
                    // For example, a 404 on /orders becomes a TICKeosException with the parsed
                    // message, path /orders and status 404, keeping the original exception.
                    throw TICKeosException(exceptionMessage, request.url.encodedPath, errorResponse.status.value, clientException)
                }
            }

            defaultRequest {

                url {
                    // The scheme is always HTTPS, and host and port come from the config.
                    protocol = URLProtocol.HTTPS
                    host =  config.host
                    port = config.port
                }

                userAgent(config.userAgentConfiguration.asHeaderValue())
                header("Device-Identifier", config.deviceIdentifier)
                contentType(ContentType.Application.Json)
            }
        }
    }

    /**
     * Joins body hash, host, port, path with query, date, content type, Authorization,
     * X-TICKeos-Anonymous, X-EOS-SSO and User-Agent with "|", then hashes the joined text, e.g.
     * "h|host|443|/p?a=1|date|application/json|auth|||ua".
     */
    private fun HttpRequestBuilder.getApiSignatureForRequest(apiKey: String): String {
        val request = this

        // Bodies other than TextContent, including no body, hash as the empty string.
        val bodyText: String? = (body as? TextContent)?.text
        val sigBodyHash = HashUtils.getHmacSha512(bodyText ?: "", apiKey)

        val sigSeparator = "|"
        val str = StringBuilder()
        str.apply {
            append(sigBodyHash).append(sigSeparator).append(request.url.host)
                .append(sigSeparator).append(getPort(request)).append(sigSeparator)
        }
        // Writes the slash back into the request, so the path that is sent matches the path that
        // is signed.
        if (!request.url.encodedPath.startsWith("/"))request.url.encodedPath = "/" + request.url.encodedPath
        // Only the path part differs between the branches: with query parameters it becomes
        // "path?a=1&b=2", and without them just "path".
        if (request.url.parameters.entries().isNotEmpty())
            str.append(request.url.encodedPath + "?" + toSignatureString(parametersBuilder = request.url.parameters))
                .append(sigSeparator)
                .append(request.headers[X_EOS_DATE_KEY] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.ContentType] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.Authorization] ?: "").append(sigSeparator)
                .append(request.headers["X-TICKeos-Anonymous"] ?: "").append(sigSeparator)
                .append(request.headers["X-EOS-SSO"] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.UserAgent] ?: "")
        else
            str.append(request.url.encodedPath)
                .append(sigSeparator)
                .append(request.headers[X_EOS_DATE_KEY] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.ContentType] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.Authorization] ?: "").append(sigSeparator)
                .append(request.headers["X-TICKeos-Anonymous"] ?: "").append(sigSeparator)
                .append(request.headers["X-EOS-SSO"] ?: "").append(sigSeparator)
                .append(request.headers[HttpHeaders.UserAgent] ?: "")
        return HashUtils.getHmacSha512(str.toString(), apiKey)
    }

    /**
     * Only the first value of each key is used, in the builder's entry order; for example a=1,2
     * and b=3 give "a=1&b=3".
     */
    private fun toSignatureString(parametersBuilder: ParametersBuilder): String {
        val builder = StringBuilder()

        val entrySet = parametersBuilder.entries().toList()
        for (i in entrySet.indices) {
            val entry = entrySet[i]
            builder.append(entry.key)
            builder.append("=")
            builder.append(entry.value[0])
            if (i != entrySet.size - 1) {
                builder.append("&")
            }
        }

        return builder.toString()
    }

    private fun getPort(requestBuilder: HttpRequestBuilder): Int {
        // Port 0 means no explicit port, so the default port of the protocol is used instead, e.g.
        // 443 for HTTPS.
        return requestBuilder.url.port.takeIf { it != 0 } ?: requestBuilder.url.protocol.defaultPort
    }
}
