/*
 * Keeps the app on a splash screen until four conditions hold, then opens Player. The conditions
 * are a one-second timer, acceptance of the privacy policy, a finished person request, and a
 * finished QR check-in. Each condition is tracked by its own flag, and initDone checks all four
 * flags from every callback that completes one. The order in which they finish does not matter.
 * The activity also counts app launches once per process and sets up App Center crash reporting,
 * which attaches device info and recent logcat output to each report.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.vidinoti.UtilsVidinoti
import com.dorvario.vidinoti.enums.DorvarioQRType
import com.dorvario.vidinoti.models.DorvarioQR
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.usercontroller.GetPersonController
import com.caltelin.tabgame.views.fragments.PrivacyPolicyDialog
import com.caltelin.tabgame.websockets.WebSocketMaster
import java.io.BufferedReader
import java.io.InputStreamReader

class Splash : AbstractServiceActivity() {

    /**
     * Posts the splash timer. onPause clears it so that onSplashTimerFinished never runs while the
     * activity is paused.
     */
    private val handler: Handler = Handler()
    /**
     * Each of these four flags is set to true by one step and checked together in initDone. None
     * of them is ever reset to false.
     */
    private var timerFinished = false

    private var privacyPolicyDialog: PrivacyPolicyDialog? = null

    private var privacyPolicyChecked = false
    private var dataEvaluated = false
    private var qrEvaluated = false

    /**
     * Built in onCreate from the launching intent's data URI, which is an empty string when no URI
     * is present. It decides whether a QR check-in runs and supplies the raw QR passed on to
     * Player.
     */
    private var dorvarioQR: DorvarioQR? = null

    /**
     * Overridden as a no-op, so this activity never starts the beacon loop.
     */
    override fun startIBeaconLoop() {
        return
    }

    override fun getActivityTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAppCenterCrashManager()
        setContentView(R.layout.activity_splash)


        // The guard flag lives in the companion object, so the count is incremented only once per
        // process even if the activity is recreated. For example, a stored count of 4 is saved and
        // logged as 5.
        if (!valueOfLaunchCountModified) {
            var currentLaunchCount = SettingsPreference.getLaunchCount()
            SettingsPreference.setLaunchCount(++currentLaunchCount)
            valueOfLaunchCountModified = true
            Log.d(LOG_TAG, "App Launch Counter: $currentLaunchCount")
        }


        // Built only here. onNewIntent does not rebuild it, so a later intent does not change the
        // QR used.
        dorvarioQR = DorvarioQR(this, qrCheckInAtStart)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // getIntent is not replaced by onNewIntent, so this logs the data URI of the original
        // intent.
        Log.e(LOG_TAG, "---onNewIntent: $qrCheckInAtStart")
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the timer and the person request start again after each pause.
        doInit()
    }

    override fun onPause() {
        super.onPause()

        // Without this, the timer could fire after the user leaves the screen. The dialog is also
        // dismissed here, and it is shown again on the next resume if the policy is still
        // unaccepted.
        handler.removeCallbacksAndMessages(null)

        if (privacyPolicyDialog != null && privacyPolicyDialog!!.dialog != null) {
            if (privacyPolicyDialog!!.dialog!!.isShowing) {
                privacyPolicyDialog!!.dismiss()

            }
        }
    }


    private fun doInit() {
        // Only one offline case blocks startup: not logged in with a selected event of exactly 0.
        // In that case the dialog offers to retry doInit or to finish, and the return skips the
        // timer and the request. Every other offline case continues as normal.
        if (!Util.isOnline()) {
            if (!SettingsPreference.isLoggedIn()) {
                val selectedEvent = SettingsPreference.getSelectedEvent()
                if (selectedEvent != null && selectedEvent == 0) {
                    Util.showNotOnlineDialog(
                        this, object : Callback {
                            override fun call() {
                                doInit()
                            }
                        }, object : Callback {
                            override fun call() {
                                finish()
                            }
                        })
                    return
                }
            }
        }

        // The one-second minimum display time. The timer is only one of the four conditions that
        // initDone waits for.
        handler.postDelayed({ this@Splash.onSplashTimerFinished() }, 1000)

        requestGetPerson()
    }

    private fun requestGetPerson() {
        GetPersonController(this, false, object : CallbackAny<PersonResponse> {
            override fun call(response: PersonResponse?) {
                // The response is ignored, so a null or failed result still counts as evaluated.
                dataEvaluated = true
                initDone()
            }
        }).execute()
    }

    private fun onSplashTimerFinished() {
        timerFinished = true
        // A true return means no dialog is needed and the check completes at once. Otherwise, OK
        // stores the current policy key before continuing, and cancel closes the app's splash.
        if (privacyPolicyRead(object : Callback {
                override fun call() {
                    SettingsPreference.setPrivacyPolicyKey()
                    donePrivacyPolicyCheck()
                }
            }, object : Callback {
                override fun call() {
                    finish()
                }
            })) {
            donePrivacyPolicyCheck()
        }
    }

    private fun privacyPolicyRead(callbackOk: Callback?, callbackDenied: Callback?): Boolean {
        if (!resources.getBoolean(R.bool.use_privacy_policy)) {
            return true
        }
        if (Constants.PRIVACY_POLICY_CURRENT == SettingsPreference.getPrivacyPolicyKey()) {
            return true
        }

        // Returns false while a dialog is already showing and installs no new callbacks, so the
        // visible dialog's handlers stay in effect.
        if (privacyPolicyDialog?.dialog != null && privacyPolicyDialog!!.dialog!!.isShowing) {
            Log.i(LOG_TAG, "Fragment is already visible!")
            return false
        }

        privacyPolicyDialog = PrivacyPolicyDialog()

        privacyPolicyDialog!!.setOkButtonRunnable { callbackOk?.call() }
        privacyPolicyDialog!!.setCancelButtonRunnable { callbackDenied?.call() }

        privacyPolicyDialog!!.show(supportFragmentManager, "PRIVACY_FRAGMENT")

        return false
    }

    private fun donePrivacyPolicyCheck() {
        privacyPolicyChecked = true

        // Only these two QR types trigger a check-in login. Any other type, or a null dorvarioQR,
        // marks the QR step done immediately.
        if (dorvarioQR?.dorvarioQRType == DorvarioQRType.EventDemoUserQR || dorvarioQR?.dorvarioQRType == DorvarioQRType.EventAccountQR) {
            LoginUtil.doCheckInQRLogin(this, dorvarioQR!!, false, object : CallbackAny<Boolean?> {
                override fun call(b: Boolean?) {
                    qrEvaluated = true
                    initDone()
                }
            })
        } else {
            qrEvaluated = true
            initDone()
        }
    }

    private fun initDone() {
        // Only the call that arrives after all four flags are true launches Player. For example,
        // if the person response comes last, its callback is the one that navigates.
        if (timerFinished && privacyPolicyChecked && dataEvaluated && qrEvaluated) {
            val intent = Intent(this@Splash, Player::class.java)
            // The extra is null when dorvarioQR is null, and it is an empty string when no URI
            // came with the intent.
            intent.putExtra(Player.KEY_QR_CODE_AT_START, dorvarioQR?.rawQR)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    private val qrCheckInAtStart: String
        get() {
            // Stays empty when there is no intent or the intent carries no data URI.
            var data = ""
            val i = intent
            if (i != null) {
                val uri = i.data
                if (uri != null) {
                    data = uri.toString()
                }
            }
            Log.d(LOG_TAG, "QR_data: $data")
            return data
        }

    /**
     * Start AppCenter Crashmanager with [custom Listener][AbstractCrashesListener] which attaches
     * the device log as [ErrorAttachmentLog]
     */
    private fun startAppCenterCrashManager() {
        // The attachment text is built when a crash report is sent, not when the listener is
        // registered.
        Crashes.setListener(object : AbstractCrashesListener() {
            override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {
                return mutableListOf<ErrorAttachmentLog>(
                    ErrorAttachmentLog.attachmentWithText(
                        deviceLog,
                        "crashLog.txt"
                    )
                )
            }
        })

        AppCenter.start(
            application, getString(R.string.target_appcenter_id),
            Crashes::class.java
        )
    }

    /**
     * @return log that is attached to crash report [ErrorAttachmentLog], includes device information
     * and logcat output (latest 500) rows;
     */
    private val deviceLog: String
        get() {
            // Falls back to a density of 1.0 if reading the display metrics throws.
            var density = 0.0
            var sDeviceInfo = ""
            var sLog = ""
            try {
                val dm = resources.displayMetrics
                density = dm.density.toDouble()
            } catch (nullPointer: NullPointerException) {
                Log.e(LOG_TAG, "Error reading device density", nullPointer)
                density = 1.0
            }

            // Any exception here replaces the whole metadata block with a fixed message, so
            // partial info is never kept.
            try {
                val userID = SettingsPreference.getPlayerID()

                val webSocket = WebSocketMaster.getInstance()
                sDeviceInfo = ("PersonId: \t" + userID + "\n"
                        + "UserTeam: \t" + webSocket.myTeam + "\n"
                        + "Language: \t" + SettingsPreference.getSelectedLanguage() + "\n"
                        + "EventId: \t" + SettingsPreference.getSelectedEvent() + "\n"
                        + "Density: \t" + density + "\n"
                        + "AR version: \t" + UtilsVidinoti.getSDKVersion() + "\n"
                        + "ServerTime: \t" + EventPreference.getInstance().getCurrentServerTimeAsString(this))
            } catch (e: Exception) {
                sDeviceInfo = "could not set meta data"
            }
            try {
                // The -d option dumps the current log buffer and exits. Each line is capped at 300
                // characters, and only the last 500 lines are kept. For example, 1200 lines
                // becomes subList(700, 1200).
                val log = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "*:V"))
                val bufferedReader = BufferedReader(InputStreamReader(log.inputStream))

                var line: String
                var arrRows = ArrayList<String>()

                var s = bufferedReader.readLine()
                while (s != null) {
                    line = s ?: ""
                    if (line.length > 300) {
                        line = line.substring(0, 300)
                    }
                    arrRows.add(line)
                    s = bufferedReader.readLine()
                }
                bufferedReader.close()
                val log1 = StringBuilder()
                if (arrRows.size > 500) {
                    arrRows = ArrayList(arrRows.subList(arrRows.size - 500, arrRows.size))
                }
                for (str in arrRows) {
                    log1.append(str)
                    log1.append(System.getProperty("line.separator"))
                }
                sLog = log1.toString()

                try {
                    // Clears the log buffer after reading it. A failure to clear is only logged
                    // and does not affect the text already collected.
                    Runtime.getRuntime().exec(arrayOf("logcat", "-c"))
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "Error reading Log", e)
                } catch (e: Error) {
                    Log.e(LOG_TAG, "Error reading Log", e)
                }

            } catch (e: Exception) {
                Log.e(LOG_TAG, "Error reading Log", e)
            } catch (e: Error) {
                Log.e(LOG_TAG, "Error reading Log", e)
            }

            // The result is the device info, a blank line, and then the log. The log part is empty
            // if reading logcat failed.
            val sbLog = StringBuilder()

            sbLog.append(sDeviceInfo)
            sbLog.append("\n\n")
            sbLog.append(sLog)

            return sbLog.toString()
        }

    companion object {

        private val LOG_TAG = Splash::class.java.simpleName

        /**
         * Stays true for the life of the process and is shared by all Splash instances.
         */
        private var valueOfLaunchCountModified = false
    }

}
