package com.dalvatra.ibone.spawner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicensingService;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the market's licensing service whether this package is licensed. The answer goes to the
 * policy, and the callback hears the policy's verdict on the main thread. No service, a null
 * binder or no answer within the time limit all count as not licensed.
 */
public class LicenseChecker implements ServiceConnection, Runnable {

	// the licensing service's answers
	static final int LICENSED = 0x0;
	static final int NOT_LICENSED = 0x1;
	static final int LICENSED_OLD_KEY = 0x2;
	static final int ERROR_NOT_MARKET_MANAGED = 0x3;
	static final int ERROR_CONTACTING_SERVER = 0x101;
	static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	static final int ERROR_NON_MATCHING_UID = 0x103;

	private static final int ANSWER_TIMEOUT_MS = 10000;

	private Context context;
	private LicenseValidatorPolicy policy;
	private String publicKey;					// base64 X.509 RSA key that signs licensed answers
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SecureRandom random = new SecureRandom();

	private ILicensingService service;
	private boolean bound;
	private LicenseCheckerCallback pendingCallback;	// waiting for the server's answer
	private long nonce;

	public LicenseChecker(Context context, LicenseValidatorPolicy policy, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	/** Starts a check; askServer is always true in the app: the server is asked every time. */
	public synchronized void checkAccess(LicenseCheckerCallback callback, Boolean askServer) {
		pendingCallback = callback;
		nonce = random.nextLong();
		mainHandler.postDelayed(this, ANSWER_TIMEOUT_MS);
		if (service != null) {
			askService();
		} else if (!bound) {
			Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!bound) mainHandler.post(this);
		}
	}

	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = ILicensingService.Stub.asInterface(binder);
		if (service == null) {
			handleResponse(ERROR_CONTACTING_SERVER, null, null);
		} else if (pendingCallback != null) {
			askService();
		}
	}

	public synchronized void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	private void askService() {
		try {
			service.checkLicense(nonce, context.getPackageName(), new LicenseResultListener(this));
		} catch (RemoteException ex) {
			mainHandler.post(this);
		}
	}

	/** The time limit ran out, or the service could not be reached: no answer. */
	public final void run() {
		handleResponse(ERROR_CONTACTING_SERVER, null, null);
	}

	/** Runs on the main thread with the server's answer. */
	final synchronized void handleResponse(int responseCode, String signedData, String signature) {
		if (pendingCallback == null) return;
		LicenseCheckerCallback callback = pendingCallback;
		pendingCallback = null;
		mainHandler.removeCallbacks(this);
		if (responseCode == LICENSED || responseCode == LICENSED_OLD_KEY) {
			responseCode = verify(responseCode, signedData, signature) ? LICENSED : NOT_LICENSED;
		}
		switch (responseCode) {
		case ERROR_NOT_MARKET_MANAGED:
			callback.a(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
			return;
		case ERROR_INVALID_PACKAGE_NAME:
			callback.a(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME);
			return;
		case ERROR_NON_MATCHING_UID:
			callback.a(LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID);
			return;
		}
		policy.processServerResponse(responseCode);
		if (policy.allowAccess()) {
			callback.a();
		} else {
			callback.b();
		}
	}

	/**
	 * A licensed answer counts only when the public key verifies its signature and it answers this
	 * check: its signed data starts with the answer, the nonce and this package's name.
	 */
	private boolean verify(int responseCode, String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT))
					&& signedData.startsWith(responseCode + "|" + nonce + "|" + context.getPackageName() + "|");
		} catch (Exception ex) {
			// an unusable key, signature or answer verifies nothing
			return false;
		}
	}

	/** Lets the licensing service go. */
	public synchronized void onDestroy() {
		mainHandler.removeCallbacks(this);
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}
}
