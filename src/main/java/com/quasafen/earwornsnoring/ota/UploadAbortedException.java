/*
 * Checked exception with no message, signalling that an upload was aborted.
 */
package com.quasafen.earwornsnoring.ota;

public class UploadAbortedException extends Exception {

	private static final long serialVersionUID = -6901728550661937942L;

	public UploadAbortedException() {
		super();
	}
}
