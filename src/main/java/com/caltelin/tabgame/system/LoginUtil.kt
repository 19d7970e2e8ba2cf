package com.caltelin.tabgame.system

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.vidinoti.enums.DorvarioQRType
import com.dorvario.vidinoti.models.DorvarioQR
import com.caltelin.tabgame.EasyLogin
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.usecasecontroller.usercontroller.AnonymousRegisterDialogController
import com.caltelin.tabgame.usecasecontroller.usercontroller.AnonymousRegisterSendController
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController
import com.caltelin.tabgame.viewadapter.LoginViewAdapter
import com.caltelin.tabgame.websockets.WebSocketMaster
import java.nio.charset.StandardCharsets

/**
 * Login helpers: the login screen, form login, demo player and the login QR codes.
 */
class LoginUtil {

    companion object {

        /**
         * The activity must pass its onActivityResult here. This value must differ from every
         * other request code that activity uses.
         */
        const val REQUEST_CODE_LOGIN = 4000

        private const val AUTO_LOGIN = "_autoLogin"

        /**
         * Opens the login screen; it answers RESULT_OK after a login.
         */
        fun startLoginActivity(activity: Activity?) {
            // With a null activity, nothing is started.
            activity?.startActivityForResult(Intent(activity, EasyLogin::class.java), REQUEST_CODE_LOGIN)
        }

        /**
         * After a login from the login screen, connects the socket of the selected event.
         */
        fun onHandleLoginResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            // A cancelled login or another request's result leaves the socket untouched.
            if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
                WebSocketMaster.getInstance().loginToSelectedEvent(activity)
            }
        }

        /**
         * Asks for a name and plays as demo player; the callback gets true once logged in.
         */
        fun showRegisterAnonymousPlayerDialog(activity: Activity, callback: CallbackAny<Boolean>) {
            AnonymousRegisterDialogController(activity, false, callback).execute()
        }

        /**
         * Logs in with the form's e-mail and password; errors are shown on the form.
         */
        fun doLogin(activity: Activity, viewAdapter: LoginViewAdapter, onSuccess: CallbackResponse<PersonResponse>?, onError: CallbackErrorResponse?) {
            // Clears errors from the previous attempt before the new one is sent.
            viewAdapter.removeErrors()
            val params = viewAdapter.pullParams()
            // The wrapper first shows the errors on the form, then hands them to the caller's
            // onError.
            LoginController(activity, params["email"], params["password"], false, onSuccess, CallbackErrorResponse { error ->
                viewAdapter.processErrorResponse(error)
                onError?.call(error)
            }).execute()
        }

        /**
         * Logs in with a login QR code and selects its event. A demo-user code ("name_autoLogin") plays as a new demo
         * player of that name, an account code ("email_autoLogin_passwordhash") logs into the account. The callback
         * always runs, with true after a login.
         */
        fun doCheckInQRLogin(activity: Activity, qr: DorvarioQR, showProgress: Boolean, callback: CallbackAny<Boolean?>) {
            // The QR payload is Base64 of UTF-8 text, and both login formats below are parsed from
            // this decoded string.
            val decoded = String(Base64.decode(qr.basicQR, Base64.DEFAULT), StandardCharsets.UTF_8)
            // The error itself is dropped, so the caller learns only that no login happened.
            val onError = CallbackErrorResponse { callback.call(false) }
            val onLogin = CallbackResponse<PersonResponse> { person ->
                if (person == null) {
                    callback.call(false)
                } else {
                    // An empty event id keeps the currently selected event; otherwise the event is
                    // chosen only after a successful login.
                    if (qr.eventId.isNotEmpty()) {
                        EventsUtil.chooseEvent(qr.eventId.toInt())
                    }
                    callback.call(true)
                }
            }
            if (qr.dorvarioQRType == DorvarioQRType.EventAccountQR) {
                // Splits at the first "_autoLogin_". For example, "mail_autoLogin_ab12" gives the
                // email "mail" and the password "ab12". Without the separator, both parts are the
                // whole text.
                val email = decoded.substringBefore(AUTO_LOGIN + "_")
                val password = decoded.substringAfter(AUTO_LOGIN + "_")
                login(activity, email, password, false, showProgress, onLogin, onError)
            } else {
                // The suffix is removed only when present, so "Team1_autoLogin" gives the name
                // "Team1" and any other text is used whole.
                val name = decoded.removeSuffix(AUTO_LOGIN)
                // This is stored before registering, so it stays even when the registration fails.
                SettingsPreference.storeTestName(name)
                // Registers a new demo account first, then logs in with the credentials the server
                // returns, marked as anonymous.
                object : AnonymousRegisterSendController(activity, name, CallbackResponse<AnonymousRegisterPersonResponse> { credentials ->
                    if (credentials == null) {
                        callback.call(false)
                    } else {
                        login(activity, credentials.email, credentials.password, true, showProgress, CallbackResponse { person ->
                            person?.let { SettingsPreference.storeTestToken(it.token) }
                            onLogin.call(person)
                        }, onError)
                    }
                }, onError) {
                    // Lets the caller decide whether the controller shows its progress indicator.
                    override fun getShowProgress() = showProgress
                }.execute()
            }
        }

        private fun login(activity: Activity, email: String, password: String, anonymous: Boolean, showProgress: Boolean,
                          onLogin: CallbackResponse<PersonResponse>, onError: CallbackErrorResponse) {
            object : LoginController(activity, email, password, anonymous, onLogin, onError) {
                override fun getShowProgress() = showProgress
            }.execute()
        }
    }
}
