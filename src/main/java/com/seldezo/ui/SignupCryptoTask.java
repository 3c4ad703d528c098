/*
 * Runs in the background and checks that the app's crypto round-trips a sample text before
 * creating an account. It signs and verifies the text, then encrypts and decrypts it with the
 * secure channel's keys and with an AES transform. Only if every result matches does it ask the
 * client session to sign up using the activity's username and password. Any failure is logged, and
 * on the main thread, if the activity is still alive, the progress display is ended and an error
 * toast is shown.
 */
package com.seldezo.ui;

import app.codec.ByteTransform;
import app.codec.SecureChannel;
import app.codec.TextEncoder;
import app.codec.Verifier;
import app.collections.BackgroundTask;
import app.collections.StringUtils;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.AppGlobals;

class SignupCryptoTask extends BackgroundTask
{
	final SignupActivity activity;

	final String text;
	final String key;
	final String extra;

	SignupCryptoTask(SignupActivity activity, String name, String text, String key, String extra)
	{
		super(name);
		this.activity = activity;

		this.text = text;
		this.key = key;
		this.extra = extra;
	}

	@Override
	protected void execute()
	{
		try
		{
			// check that signing and both ciphers round-trip the text
			byte[] utf8 = text.getBytes(StringUtils.charsetName);
			SecureChannel channel = ServiceLocator.getSettings().getSecureChannel();
			Verifier v = channel.getVerifier();
			TextEncoder e = channel.getSigner();
			String signature = e.sign(utf8);
			if (!v.verify(utf8, 0, utf8.length, signature))
			{
				throw new Exception("failed to verify signature");
			}
			// Encrypts with the verifier's side and decrypts with the signer's side, so the check
			// only passes if the two halves match.
			byte[] rsa = v.encryptKey(utf8);
			rsa = e.decrypt(rsa);
			String rsaString = rsa != null ? StringUtils.decodeUtf8Range(rsa, 0, rsa.length) : null;
			if (!rsaString.equals(this.text))
			{
				throw new Exception("failed to encrypt data with rsa");
			}
			byte[] aesKey = ServiceLocator.getSettings().getAesKey();
			ByteTransform aesCipher = ServiceLocator.getSettings().createTransform(aesKey);
			byte[] aes = aesCipher.encrypt(utf8);
			aes = aesCipher.decrypt(aes, 0, aes.length);
			// Only the first utf8.length bytes are decoded, so anything the decrypted buffer holds
			// past the original length is ignored.
			String aesString = StringUtils.decodeUtf8Range(aes, 0, utf8.length);
			if (!aesString.equals(this.text))
			{
				throw new Exception("failed to encrypt data with aes");
			}

			// create the account
			final ClientSession client = SeldezoBase.getInstance().getClient();
			final String username = activity.username;
			final String password = activity.password;
			final String key = this.key;
			final String extra = this.extra;
			// Sign-up runs through runOnSession with values copied into finals captured by the
			// lambda.
			client.runOnSession(() -> client.signUp(username, password, key, extra));
		}
		catch (Throwable ex)
		{
			// the account cannot be created, stop waiting
			final String message = AppLog.createBuilder("(SIGNUP)Failed to create account due to crypto error: ").append(ex.getMessage()).toString();
			// The failure message is built from the throwable's message and written to the file
			// store's error log.
			AppGlobals.getFileStore().logError(message);
			if (activity.isAlive())
			{
				// The UI update is posted with no delay. The liveness check is repeated inside
				// because the activity may be gone by the time the runnable runs.
				SeldezoBase.getInstance().postRunnable(() ->
				{
					if (activity.isAlive())
					{
						// Clearing creatingAccount and hiding progress ends the activity's wait
						// for the sign-up.
						activity.creatingAccount = false;
						activity.hideProgress();
						activity.showToast(AppGlobals.getDeviceInfo().getErrorText(6, null));
					}
				},
				0);
			}
		}
	}
}
