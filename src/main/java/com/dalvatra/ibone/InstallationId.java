/*
 * Gives each app installation a stable identifier. The first call writes a random UUID to an
 * INSTALLATION file in the app's files directory, and that file's text is read back once and
 * cached in a static field for the rest of the process.
 */
package com.dalvatra.ibone;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Returns a unique identifier for this app installation, kept in the INSTALLATION file.
 */
public final class InstallationId {
	private static String cachedId = null;

	/**
	 * Synchronized so concurrent first calls cannot race on creating the file; any read or write
	 * error is rethrown unchecked.
	 */
	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(),
					"INSTALLATION");
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				byte[] bytes;
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
			  cachedId = new String(bytes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
    
		}
		return cachedId;
	}

	private static void writeInstallationFile(File installation)
	  throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}
