package com.almenix.nfc.api;

/**
 * Stand-in for the host program's API (the host is not part of this project): the port through
 * which NFX dialogs report to the host and let it process its messages.
 */
public class NFXPort {
	public static boolean cueApiCalls = false;

	/** The last event reported, kept for whoever plays the host. */
	public static int lastEventCode = -1;

	public static void NFXEvent(int code, Object arg) {
		lastEventCode = code;
		System.out.println("NFXEvent " + code);
	}

	/** The host has no messages of its own here: waits a little and returns. */
	public static void pumpNFX() {
		try {
			Thread.sleep(20);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
