/*
 * Connects the host's plugin lifecycle to an MDA client that stores shared sign-in credentials.
 * start creates the client and a main coroutine scope; when the com.zenvovo.imda package is
 * present, the host's completion callback is held until the connection listener reports a start,
 * and that listener then calls subscribe. subscribe registers event-bus handlers and reads the
 * stored user name and password, then either posts a login task to the account manager or posts a
 * null task and shows a warning notification. Later bus events write the current account's
 * credentials back to the client, and stop cancels the scope, disconnects and drops the
 * subscriptions.
 */
package com.seldezo.ui.zenvovo

import android.content.pm.PackageManager
import app.ui.mode.UiMode
import com.zenvovo.imda.sdk.utils.secure.SecureString
import com.seldezo.client.core.events.AccountCodeEvent
import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment
import com.seldezo.plugins.StatusBarNotification
import com.seldezo.ui.events.EventBus
import java.util.EnumMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import lib.app.util.ext.addTo
import kotlinx.coroutines.cancel
import app.mda.client.error.MdaException
import app.mda.client.impl.MdaClient
import app.mda.client.impl.MdaClientFactory
import app.mda.client.model.CredentialField
import app.mda.client.model.ResultCode
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ZenvovoPlugin : PlugIn {
    internal lateinit var environment: PlugInEnvironment
    internal var client: MdaClient? = null
    /**
     * Holds the host's completion callback while the package is installed;
     * EnvironmentCallback.onStart runs it and then clears it.
     */
    internal var pendingOnComplete: (() -> Unit)? = null
    private var warningDialog: StatusBarNotification? = null
    internal var scope: CoroutineScope? = null
    /**
     * Set by subscribe and reset by stop; updateUserCredentials writes nothing while it is false.
     */
    private var subscribed = false
    /**
     * Collects the event-bus subscriptions so that a new subscribe or a stop can drop them
     * together.
     */
    private val disposables = CompositeDisposable()

    override fun start(environment: PlugInEnvironment, onComplete: () -> Unit) {
        // Must be set first, because every other method reads this lateinit property and would
        // throw before it is set.
        this.environment = environment
        scope = MainScope()
        client = MdaClientFactory.createClient(environment.context)
        client?.setConnectionListener(EnvironmentCallback(this, environment))
        val zenvovoInstalled = try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and a null
            // context also gives false.
            environment.context?.packageManager?.getPackageInfo("com.zenvovo.imda", 0) != null
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
        // Without the package the host is released at once; otherwise the call waits in
        // pendingOnComplete.
        if (!zenvovoInstalled) {
            onComplete()
        } else {
            pendingOnComplete = onComplete
        }
    }

    override fun stop() {
        // Cancelling ends pending listener and login coroutines, and the null scope turns later
        // launches into no-ops.
        scope?.cancel()
        scope = null
        client?.unsubscribeAll()
        client?.disconnect()
        client = null
        subscribed = false
        disposables.clear()
    }

    internal fun subscribe() {
        environment.coreSettings.info("(MDA) Subscribed")
        // Does nothing once stop has nulled the client.
        client?.let { client ->
            subscribed = true
            environment.messaging?.mode = UiMode.FastZwSignInOnSharedDevice
            // subscribe runs on every connect, so the previous connect's subscriptions go first.
            disposables.clear()
            // Bus event 1 writes credentials and hides the warning, 2 passes the sign-in error
            // code on (-1 when the event is not an AccountCodeEvent), and 12 only writes
            // credentials.
            EventBus.subscribe(1) { updateCredentialsAndHideWarning() }.addTo(disposables)
            EventBus.subscribe(2) { event -> handleSignInError((event as? AccountCodeEvent)?.code ?: -1) }.addTo(disposables)
            EventBus.subscribe(12) { updateCredentials() }.addTo(disposables)
            environment.coreSettings.info("(MDA) Attempting to sign the stored account in")
            obtainCredentials()
            client.addEventListener(StateListener(this))
        }
    }

    internal fun startCredentialLogin() = obtainCredentials()

    internal fun clearCredentials() {
        // Posts the same null task that obtainCredentials posts when credentials are missing, but
        // only while audioState is set.
        if (environment.audioState != null) {
            environment.accountManager?.postTask(null)
        }
    }

    private fun updateCredentials() = updateUserCredentials()

    private fun updateCredentialsAndHideWarning() {
        updateUserCredentials()
        // Does nothing if the warning was never created.
        warningDialog?.isVisible = false
    }

    private fun showWarning() {
        // The notification is created once and reused; its title, text and sign-in action are set
        // again on each call.
        if (warningDialog == null) {
            warningDialog = environment.plugins.createNotification()
        }
        warningDialog?.let {
            it.title = environment.coreServices.formatName(NoValidCredentialsWarningText)
            it.text = environment.coreServices.formatName(NoValidCredentialsWarningInfo)
            it.action = { environment.messaging?.openSignin(false) }
        }
        warningDialog?.isVisible = true
    }

    private fun updateUserCredentials() {
        // Each guard below returns silently, so a failed precondition leaves no log entry.
        if (!subscribed) {
            return
        }
        val c = client ?: return
        val account = environment.account ?: return
        // Credentials are written back only for an account that is both synced and usable.
        if (!account.isSynced() || !account.isUsable()) {
            return
        }
        if (c.getSdkStatus() != ResultCode.success) {
            return
        }
        val credentials = EnumMap<CredentialField, SecureString>(CredentialField::class.java)
        // The account network URL is preferred, and contactStore's fallbackToken is used when it is null
        // or blank. If both are blank, nothing is written.
        val fallbackName = if (account.networkUrl.isNullOrBlank()) environment.contactStore?.path else account.networkUrl
        if (fallbackName.isNullOrBlank()) {
            return
        }
        // The stored user name has the form "<name>/<network>"
        credentials[CredentialField.username] = SecureString("${account.displayName}/${fallbackName.trim()}")
        credentials[CredentialField.password] = SecureString(account.accountPassword)
        try {
            c.setCredentials(credentials)
            environment.coreSettings.info("(MDA) Updated user credentials")
        } catch (ex: MdaException) {
            environment.coreSettings.error("(MDA) Failed to update user credentials", ex)
        }
    }

    private fun obtainCredentials() {
        val c = client ?: return
        try {
            val credentials = c.getCredentials(CredentialField.username, CredentialField.password)
            val credential = credentials.getCredential(CredentialField.username)?.asString()
            var domain: String? = null
            var name: String? = null
            // A blank user name leaves both parts null, which leads to the warning branch.
            if (!credential.isNullOrBlank()) {
                // Only the first slash splits: "u/net" gives domain "u" and name "net", and
                // "u/a/b" gives name "a/b"; text without a slash becomes the domain, and the null
                // name then leads to the warning.
                val i = credential.indexOf('/')
                if (i >= 0) {
                    domain = credential.substring(0, i)
                    name = credential.substring(i + 1)
                } else {
                    domain = credential
                }
            }
            val pass = credentials.getCredential(CredentialField.password)?.asString()
            if (domain.isNullOrEmpty() || pass.isNullOrEmpty() || name.isNullOrEmpty()) {
                showWarning()
                environment.coreSettings.warn("(MDA) User credentials are missing")
                environment.accountManager?.postTask(null)
            } else {
                environment.coreSettings.info("(MDA) Obtained user credentials")
                // The arguments cross LoginRunnable's (domain, user) order: name "net" becomes its
                // domain and domain "u" its user, so connect gets user "u" and network "net".
                environment.accountManager?.postTask(LoginRunnable(this, name, domain, pass))
            }
        } catch (ex: MdaException) {
            environment.coreSettings.error("(MDA) Failed to obtain user credentials", ex)
            // Missing credentials are recognised by the noUserAppCredentials code appearing in the
            // message, ignoring case; other failures are only logged.
            ex.message?.let {
                val codeString: String = ResultCode.noUserAppCredentials.toString()
                if (it.contains(codeString, true)) {
                    showWarning()
                    environment.coreSettings.warn("(MDA) User credentials are not available")
                    environment.accountManager?.postTask(null)
                }
            }
        }
    }

    // Sign-in error codes after which the stored account is cleared and the warning is shown
    private fun handleSignInError(code: Int) {
        when (code) {
            // Any other code, including -1 from events without a code, is ignored.
            1, 2, 20, 21, in 28..33 -> {
                environment.accountManager?.postTask(null)
                showWarning()
            }
        }
    }

    private companion object {
        /**
         * Name keys passed to formatName for the warning's title and body.
         */
        private const val NoValidCredentialsWarningText = "sso_no_valid_credentials_warning_text"
        private const val NoValidCredentialsWarningInfo = "sso_no_valid_credentials_warning_info"
    }
}
