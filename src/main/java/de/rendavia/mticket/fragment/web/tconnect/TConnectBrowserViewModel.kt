/*
 * Runs a browser-based login against one of the repository's servers. currentTConnectServer picks
 * the selected id, or else the first server, and for servers with hasPKCE it adds a fresh verifier
 * and appends its SHA-256 challenge to authUri. When the browser reaches the done URI, authorize
 * reads the request code and optional error fields from its query and sends the code and verifier
 * through the session. On success it publishes an Intent with those values on authorizeEvents;
 * every failure goes to error. authorize reads currentTConnectServer.value, so that flow must be
 * collected before the call, or it still holds the initial null server.
 */
package de.rendavia.mticket.fragment.web.tconnect

import android.content.Intent
import android.net.Uri
import android.util.Base64

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.rendavia.mobileservice.tconnect.dto.TConnectAuthorizeRequestDto
import de.rendavia.mobility.core.ui.DisplayableText
import de.rendavia.mobility.core.ui.LiteralText
import de.rendavia.mobility.core.ui.ResourceText
import de.rendavia.mobility.core.utils.Event
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.model.tconnect.TConnectServerEntity
import de.rendavia.mticket.session.MobileShopSession
import de.tickeos.mobile.android.R

import java.net.URI
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * View model for fragment [TConnectBrowserFragment]
 *
 */
class TConnectBrowserViewModel @Inject constructor(
    tConnectRepository: TConnectRepository,
    private val session: MobileShopSession,
) : ViewModel() {
    /**
     * Both event flows start from Event.handled() and are replaced with a new Event on each
     * outcome.
     */
    private val _authorizeEvents = MutableStateFlow<Event<TConnectAuthorizeEvent>>(
        Event.handled()
    )
    val authorizeEvents: StateFlow<Event<TConnectAuthorizeEvent>> =
        _authorizeEvents

    private val _error = MutableStateFlow<Event<TConnectAuthorizeError>>(
        Event.handled()
    )
    val error: StateFlow<Event<TConnectAuthorizeError>> = _error

    /**
     * Null means no explicit choice, which falls back to the first server in the list.
     */
    private val _tConnectServerId = MutableStateFlow<String?>(null)

    private val tConnectServers = tConnectRepository.getAllAsFlow()

    /**
     * Stays false until the repository's first list arrives, then is true only for a list of size
     * 1.
     */
    val exactlyOneTConnectServerAvailable =
        tConnectServers.map { it.size == 1 }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = false,
        )

    /**
     * Recomputed on every change of the id or the list, and each run for a PKCE server makes a new
     * verifier. The verifier that authorize sends matches the challenge in the browser's authUri
     * only if neither input changed since that URI was taken.
     */
    val currentTConnectServer: StateFlow<TConnectServerWithSecurity> =
        _tConnectServerId.combine(tConnectServers) { tConnectServerId, tConnectServersList ->
            val tConnectServer =
                if (tConnectServerId != null) {
                    // An id missing from the list falls back to the first server rather than
                    // raising an error.
                    tConnectServersList.find { it.id == tConnectServerId } ?: tConnectServersList.firstOrNull()
                } else {
                    tConnectServersList.firstOrNull()
                }
            when {
                tConnectServer != null ->
                    if (tConnectServer.hasPKCE) addSecurityDetails(tConnectServer) else
                        TConnectServerWithSecurity(tConnectServer, null)
                else -> {
                    // An empty list emits this error on every recomputation.
                    _error.emit(
                        Event(
                            TConnectAuthorizeError.MessageEvent(
                                ResourceText(R.string.eos_ms_error_no_login_method_available)
                            )
                        )
                    )
                    // A null server here sends authorize into its else branch.
                    TConnectServerWithSecurity(null, null)
                }
            }
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000L),
                initialValue = TConnectServerWithSecurity(
                    tConnectServer = null,
                    verifier = null
                )
            )

    fun setTConnectServerId(id: String) {
        _tConnectServerId.value = id
    }

    fun authorize(doneUri: URI) {
        // Takes a snapshot, so the verifier sent is the one paired with the authUri current at
        // this moment.
        val (tConnectServer, verifier) = currentTConnectServer.value
        if (tConnectServer != null) {
            // parse doneUri
            val uri = Uri.parse(doneUri.toString())

            // requestCodeParam is required
            val requestCode = uri.getQueryParameter(tConnectServer.requestCodeParam)
            // Without a request code, no intent is built and nothing is sent to the session.
            if (requestCode == null) {
                _error.tryEmit(
                    Event(
                        TConnectAuthorizeError.MessageEvent(
                            LiteralText("requestCodeParam ${tConnectServer.requestCodeParam} not found in doneUri= $doneUri")
                        )
                    )
                )
                return
            }

            // build result intent (with all optional details)
            val intent =
                Intent()
                    .putExtra(TConnectBrowserFragment.KEY_SERVER_ID, tConnectServer.id)
                    .putExtra(TConnectBrowserFragment.KEY_REQUEST_CODE, requestCode)
            // The error extras are added only when the server names a parameter, and the value
            // stays null if the done URI lacks that parameter.
            tConnectServer.requestErrorParam?.let {
                intent.putExtra(
                    TConnectBrowserFragment.KEY_ERROR,
                    uri.getQueryParameter(it)
                )
            }
            tConnectServer.requestErrorDescriptionParam?.let {
                intent.putExtra(
                    TConnectBrowserFragment.KEY_ERROR_MESSAGE,
                    uri.getQueryParameter(it)
                )
            }

            // The intent is built before the launch and is published only if authorizeTConnect
            // returns normally.
            viewModelScope.launch {
                try {
                    // send authorize request
                    val request =
                        TConnectAuthorizeRequestDto(
                            serverId = tConnectServer.id,
                            requestCode = requestCode,
                            verifier = verifier
                        )
                    session.authorizeTConnect(request)

                    // on success emit result intent
                    _authorizeEvents.value =
                        Event(TConnectAuthorizeEvent(intent))
                } catch (throwable: Throwable) {
                    // Every Throwable, cancellation included, is turned into an error event here.
                    _error.value =
                        Event(
                            TConnectAuthorizeError.ThrowableEvent(throwable)
                        )
                }
            }
        } else {
            _error.tryEmit(
                Event(
                    TConnectAuthorizeError.MessageEvent(
                        ResourceText(R.string.eos_ms_error_no_login_method_available)
                    )
                )
            )
        }
    }

    private fun addSecurityDetails(tConnectServer: TConnectServerEntity): TConnectServerWithSecurity {
        val challengeVerifier = run {
            // 32 random bytes in URL-safe Base64 with no padding give a verifier of 43 characters
            // (32 × 4 / 3 ≈ 42.7, rounded up).
            val v = ByteArray(32)

            SecureRandom().nextBytes(v)
            Base64.encodeToString(v, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }
        val codeChallenge = run {
            // The SHA-256 digest of the verifier's ASCII bytes is 32 bytes, so the challenge is
            // also 43 characters.
            val verifierBytes = challengeVerifier.toByteArray(Charset.forName("US-ASCII"))
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(verifierBytes, 0, verifierBytes.size)
            Base64.encodeToString(digest.digest(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }
        // The parameters are joined with "&", so authUri must already carry a query string.
        val authUri =
            tConnectServer.authUri +
                    "&code_challenge=" +
                    codeChallenge +
                    "&code_challenge_method=S256"
        // copy leaves the repository's entity unchanged, and only the emitted copy carries the
        // challenge.
        val tConnectServerWithSecurityDetails = tConnectServer.copy(authUri = authUri)
        return TConnectServerWithSecurity(tConnectServerWithSecurityDetails, challengeVerifier)
    }

    /**
     * verifier is null for servers without PKCE and for the empty-list case.
     */
    data class TConnectServerWithSecurity(
        val tConnectServer: TConnectServerEntity?,
        val verifier: String?,
    )

    data class TConnectAuthorizeEvent(
        val intent: Intent
    )

    /**
     * Errors are either displayable messages or a throwable caught from the session call.
     */
    sealed class TConnectAuthorizeError {
        data class MessageEvent(
            val message: DisplayableText
        ) : TConnectAuthorizeError()

        data class ThrowableEvent(
            val throwable: Throwable
        ) : TConnectAuthorizeError()
    }
}
