package de.meldalio.as.uistyle;

/**
 * Has no members, and the private constructor blocks instantiation.
 */
public final class Utility {

	private Utility() {}

}
