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
	public final String getMName()
	{
		return this.mName;
	}

	/**
	 * @return if this greeting is active
	 */
	public final boolean isMActive()
	{
		return this.mActive;
	}

	@Override
	public String toString()
	{
		// Active greetings get the suffix " (active) ", including its trailing space.
		return (this.isMActive()) ? (this.getMName() + " (active) "): (this.getMName());
	}
}
