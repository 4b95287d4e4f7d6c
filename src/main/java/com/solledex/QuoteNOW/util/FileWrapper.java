/*
 * Wraps a File so that sorting a collection of wrappers orders files by name alone,
 * case-sensitively, with compareTo reducing String.compareTo to -1, 0 or 1.
 */
package com.solledex.QuoteNOW.util;

import java.io.File;

public class FileWrapper implements Comparable<Object>{
	private File file;

	public FileWrapper(File file) {
		this.file = file;
	}
	public int compareTo(Object obj) {
		assert(obj instanceof FileWrapper);
		FileWrapper castObj = (FileWrapper) obj;
		return (file.getName().compareTo(castObj.getFile().getName()) > 0) ? 1 : ((file.getName().compareTo(castObj.getFile().getName()) < 0) ? -1 : 0);
	}
	
	public File getFile() {
		return file;
	}
	
}
