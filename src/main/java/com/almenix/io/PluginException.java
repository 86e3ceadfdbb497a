/*
 * Error type that Plugin operations declare; its constructors pass a message, a cause or both
 * straight to ChainedException.
 */
package com.almenix.io;

import com.almenix.util.ChainedException;

public class PluginException extends ChainedException {

	/**
	 * @param message
	 */
	public PluginException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public PluginException(Throwable cause) {

		// Wraps an underlying failure so it can travel as a PluginException.
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public PluginException(String message, Throwable cause) {
		super(message, cause);
	}

}
