/*
 * Checked exception that carries only a message string.
 */
package com.dalvatra.ibone;

public class TrackCreationException extends Exception {
	public TrackCreationException(String message) {
		super(message);
	}
}
