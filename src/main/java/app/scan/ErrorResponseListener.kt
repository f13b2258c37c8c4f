/*
 * Handles a failed Volley request by its mapped status. A status that
 * SecurityHelper.mapErrorStatus maps to 401 starts a new affirmation request on the IO dispatcher
 * through CoroutineLauncher, unless ScanHelper.authInProgress is set. Any other status is logged,
 * or reported as a failed finding. The branch value fixed at construction picks the request tag
 * and TokenCallback kind used for that request. It also decides whether a non-401 failure is only
 * logged, or is also passed to ScanCore and reported to AppState. The owner supplies the log tag
 * and, off branch 0, the AppState to notify.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.dispatch.ActionRunner
import app.protect.AppState
import com.android.volley.Response
import com.android.volley.VolleyError
import app.model.ScanFinding

class ErrorResponseListener(
    private val owner: DeviceSecurityHelper,
    private val integrityToken: String,
    private val branch: Int,
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // GlobalScope means the launched request is not tied to this listener's lifetime.
        val scope = GlobalScope
        when (branch) {
            0 -> {
                val status: Int = SecurityHelper.mapErrorStatus(error)
                if (status == 401) {
                            // While ScanHelper.authInProgress is true the 401 is dropped, with no
                            // log and no new request.
                            if (!ScanHelper.authInProgress) {
                                // Branch 0 hands its request to TokenCallback kind 2 with tag ID5;
                                // every other branch uses kind 0 with ID9.
                                val authListener = TokenCallback(
                                    owner,
                                    integrityToken,
                                    2
                                )
                                CoroutineLauncher.launch(
                                    scope, Dispatchers.IO,
                                    AffirmationRequest(
                                        status,
                                        "ID5",
                                        authListener,
                                        null
                                    ),
                                    2
                                )
                            }
                        } else {
                            val tag = owner.secondary as String
                            Logger.error(tag, error.toString())
                        }
            }
            else -> {
                val tag = owner.secondary as String
                Logger.log(tag, "error called " + (error?.toString()))
                val status: Int = SecurityHelper.mapErrorStatus(error)
                if (status == 401) {
                            if (!ScanHelper.authInProgress) {
                                val authListener = TokenCallback(
                                    owner,
                                    integrityToken,
                                    0
                                )
                                CoroutineLauncher.launch(
                                    scope, Dispatchers.IO,
                                    AffirmationRequest(
                                        status,
                                        "ID9",
                                        authListener,
                                        null
                                    ),
                                    2
                                )
                            }
                        } else {
                            val errorDetails: String
                            if (error != null) {
                                val message: String? = error.message
                                val localizedMessage = error.localizedMessage
                                val localizedText = localizedMessage?.toString()
                                val networkResponse = error.networkResponse
                                val statusCode = networkResponse?.statusCode?.toString()
                                // Joins the error, its message, localized message and HTTP status
                                // code with |, each printed as null when absent.
                                errorDetails =
                                    "" + error + "|" + message + "|" + localizedText + "|" + statusCode
                                // ScanCore handling through ActionRunner kind 8 runs only for a
                                // non-null error, and before the finding is reported.
                                ScanCore.handleError(
                                    ActionRunner(
                                        8,
                                        owner,
                                        integrityToken
                                    ),
                                    error
                                )
                            } else {
                                errorDetails = ""
                            }
                            // The owner's primary is used when it is an AppState; otherwise the
                            // shared AppState.instance, which must be set.
                            val appState = owner.primary as? AppState ?: AppState.instance!!
                            // Example: status 500 with a null error gives the details
                            // callDoAffirmation errorcode else  Error code: 500||error msg is
                            // null.
                            val details = "callDoAffirmation errorcode else  Error code: " + status + "||" + (
                                if (errorDetails.length == 0) "error msg is null" else errorDetails
                            )
                            appState.onResult(ScanFinding(-9, "F", details))
                        }
            }
        }
    }
}
