/*
 * Extracts every entry of a zip file into a directory, creating folders as needed.
 */
package com.solledex.QuoteNOW.widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XZip {

	/** Unpacks every entry of zipFile under outDir. */
	public static void UnZipFolder(String zipFile, String outDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(outDir, entry.getName());
				// Each entry name is resolved against outDir. One whose canonical path falls
				// outside it (e.g. "../x") stops extraction with an IOException, and files already
				// written stay.
				if (!file.getCanonicalPath().startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
					throw new IOException("Zip entry outside " + outDir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because an entry's directory entry may be
				// missing or may come later.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					// read returns -1 at the end of the current entry, which ends the copy.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
