package de.meldalio.as.uistyle.ui;

/**
 * The private constructor is the only one, so no outside code can instantiate it.
 */
public final class Android4Util {
	private static Android4Util sInstance = null;

	private Android4Util() {}
}
