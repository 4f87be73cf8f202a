/*
 * Extracts a zip file into a target directory. The constructor records both paths and creates the
 * target. unzip then streams each entry, skips any whose resolved path leaves the target, and
 * creates folders or writes files. Entry names are appended to targetDir as plain text, so
 * targetDir needs a trailing separator, or "out" plus "a.txt" yields the sibling "outa.txt".
 */
package com.dalvatra.ibone;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
	private String targetDir;
	private String zipPath;

	public ZipExtractor(String zipPath, String targetDir) {
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		ensureDirectory("");
	}

	private void ensureDirectory(String dir) {
		File directory = new File(targetDir + dir);
		if (!directory.isDirectory())
			directory.mkdirs();
	}

	/**
	 * Appending "_" and taking the parent yields targetDir itself when it ends in a separator. For
	 * "/data/out/", the entry "../x" canonicalises to /data/x and is rejected. The separator
	 * appended to basePath stops "/data/outer" from matching "/data/out".
	 */
	private boolean staysInTarget(String entryName) throws IOException {
		File base = new File(targetDir + "_").getAbsoluteFile()
				.getParentFile().getCanonicalFile();
		File target = new File(targetDir + entryName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Logs and rethrows the first failure; entries after it are not extracted.
	 */
	public final void unzip() throws IOException {
		FileInputStream fin = null;
		ZipInputStream zin = null;
		String tag = "Decompress";
		String message = "unzip";

		try {
			fin = new FileInputStream(zipPath);
			zin = new ZipInputStream(fin);
			// Reads through bin stop at the end of the current entry, because zin reports -1
			// there.
			BufferedInputStream bin = new BufferedInputStream(zin);
			byte[] data = new byte[1024];

			while (true) {
				ZipEntry ze = null;
				if ((ze = zin.getNextEntry()) == null)
					break;
				if (!staysInTarget(ze.getName())) {
					Log.w(tag, "Skipping entry outside target: " + ze.getName());
					// Closing the skipped entry lets getNextEntry move on to the next one.
					zin.closeEntry();
					continue;
				}
				if (ze.isDirectory())
					ensureDirectory(ze.getName());
				else {
					// An archive need not list a folder before the files in it.
					new File(targetDir + ze.getName()).getParentFile().mkdirs();
					// The output path repeats the same concatenation that staysInTarget checked,
					// so the two must stay in step.
					FileOutputStream fout = new FileOutputStream(targetDir
							+ ze.getName());
					BufferedOutputStream bout = new BufferedOutputStream(fout);
					while (true) {
						int count = bin.read(data, 0, 1024);
						if (count < 0)
							break;
						bout.write(data, 0, count);
					}
					zin.closeEntry();
					bout.close();
					fout.close();
				}
			}
		} catch (Exception e) {
			Log.e(tag, message, e);
			// The log call records the failure before it is rethrown unchanged. Because e is
			// effectively final, the method still declares only IOException.
			throw e;
		} finally {
			// zin is null only if opening the file or building the ZipInputStream failed. Closing
			// it also closes fin.
			if (zin != null)
				zin.close();
		}
	}
}
