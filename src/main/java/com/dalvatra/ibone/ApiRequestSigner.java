/*
 * Builds the extra query parameters that the app attaches to its API requests, and appends them to
 * a URL. appendApiKey calls buildQueryString, which gathers a random reqDelay value, the
 * installation and device identifiers, Base64-encoded device, package and app-name strings, and
 * the version code. The secret itself is never sent as is: only the MD5 hex of secret plus
 * reqDelay goes out. SongPackLoader also uses md5Hex on its own to derive a file name and a
 * checksum.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class ApiRequestSigner {
	
	private static String buildQueryString(Context context) {
		// API secret key goes here.
		// The API secret is concatenated with the random request delay and MD5 hashed.
		String apiKey = "YOUR-API-KEY-HERE";		
		// delay is "0." followed by a random int from 0 to 999999998, for example 0.4821. The same
		// string is hashed with the secret and also sent as reqDelay, so the apiKey value changes
		// on each request.
		String delay = "0." + Integer.toString(new Random().nextInt(999999999));		
		String deviceUdid = DeviceIdGenerator.getDeviceUuid(context);
		String inid = InstallationId.getInstallationId(context);
		// Produces text such as *_brand,device,model_Android OS_29 before encoding.
		String deviceInfo = "*_" + Build.BRAND + "," + Build.DEVICE + "," + Build.MODEL + "_Android OS_" + Integer.toString(Build.VERSION.SDK_INT);
		
		// Encode device info.
		try {
			// If UTF8 is unsupported, deviceInfo keeps the plain text.
			deviceInfo = Base64Encoder.encode(deviceInfo.getBytes("UTF8"));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		// Get the app version number.
		int versionCode = 0;
		String versionNumber = "";
		try {
			// If the package lookup fails, ver is sent empty, because versionNumber stays "".
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			versionNumber = Integer.toString(versionCode);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		
		// Encode the app info.
		String creationApp = context.getPackageName();
		String appName = "";
		try {
			// All three encodings share one try block, so a failure part way leaves the remaining
			// values unencoded.
			appName = context.getString(R.string.app_name);
			appName = Base64Encoder.encode(appName.getBytes("UTF8"));
			creationApp = Base64Encoder.encode(creationApp.getBytes("UTF8"));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		// Build the query string for the request.
		String queryString = "apiKey=" + md5Hex(apiKey + delay)
				+ "&inid=" + inid
				+ "&udid=" + deviceUdid
				+ "&pt=" + deviceInfo
				+ "&ver=" + versionNumber
				+ "&bid=" + creationApp
				+ "&ap=" + appName
				+ "&reqDelay=" + delay;
		return queryString;
	}
	
	public static String appendApiKey(Context context, String url) {
		URL urlParts = null;
		try {
			// urlParts is used only to learn whether the URL already carries a query.
			urlParts = new URL(url);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		
		// Append the query string to the request URL.
		String query = buildQueryString(context);
		if (query != "") {
			// A URL that already has a query gets & as the joiner, otherwise ?. For example,
			// a.xml?x=1 becomes a.xml?x=1&apiKey=..., and a.xml becomes a.xml?apiKey=....
			if (urlParts.getQuery() != null) {
				url += "&" + query;
			} else {
				url += "?" + query;
			}
		}
		
		return url;
	}
		
	public final static String md5Hex (String message) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset.
			md.update(message.getBytes());
			byte[] hash = md.digest();
			
			//Encode as hex
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<hash.length; i++) {
				// & 0xFF turns the signed byte into 0..255, and the padding gives each byte
				// exactly two hex digits. For example, byte -1 gives ff and byte 10 gives 0a, so
				// the digest is 32 characters long. If MD5 is unavailable, the empty string is
				// returned.
				String s = Integer.toHexString(hash[i] & 0xFF);
				while (s.length() < 2)
					s = "0" + s;
				sb.append (s);
			}
			digest = sb.toString();
		}
		catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return digest;
	}	
}
