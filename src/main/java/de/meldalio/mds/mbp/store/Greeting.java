package de.meldalio.mds.mbp.store;

/**
 * Holder for a greeting entry.
 */
public class Greeting
{
	private String	mName;
	private boolean	mActive;

	/**
	 * @return the Name of the Greeting
	 */
	public final String getName()
	{
		return this.mName;
	}

	/**
	 * @return if this greeting is active
	 */
	public final boolean isActive()
	{
		return this.mActive;
	}

	@Override
	public String toString()
	{
		// Active greetings get the suffix " (active) ", including its trailing space.
		return (this.isActive()) ? (this.getName() + " (active) "): (this.getName());
	}
}
