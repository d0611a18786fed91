/*
 * Lists four synchronization kinds, names Inbox as the default and maps an ordinal back to its
 * constant.
 */
package de.meldalio.mds.mbp.service;

/**
 * Kinds of synchronization.
 */
public enum SyncType
{
	Inbox, InboxPending, Greetings, Everything;
	public static final SyncType DEFAULT = Inbox;
	
	/**
	 * Returns the constant whose ordinal equals value, or null for any value outside 0 to 3.
	 */
	public static SyncType fromOrdinal(final int value)
	{
		final SyncType[] syncTypes = SyncType.values();
		for (final SyncType syncType : syncTypes)
		{
			if (syncType.ordinal() == value)
			{
				return syncType;
			}
		}
		return null;
	}
}
