package de.meldalio.mds.mbp.store;

import com.android.email.mail.Message;

import de.meldalio.mds.mbp.util.Util;

/**
 * Holds the parameters for a pending IMAP command.
 */
public class PendingCommand
{
	/**
	 * The commands this service can do.
	 */
	public enum Action
	{
		/**
		 * Ordinals are stored in the database and written to parcels. Add new actions at the end
		 * and never reorder existing ones.
		 */
		APPEND_MESSAGE, ADD_FLAGS, REMOVE_FLAGS, CHANGE_PIN, CHANGE_LANGUAGE, CLOSE_NUT, GET_QUOTA;
	}

	protected int			mId;
	protected Action		mAction;
	protected String		mFolder;
	protected String		mMessageUids;
	protected String		mArguments;

	/**
	 * Creates a new {@link PendingCommand} object.
	 * 
	 * @param action
	 *            The {@link Action} that will be performed.
	 * @param folder
	 *            The name of the folder the command applies to.
	 * @param uids
	 *            The UIDs of the messages this command modifies.
	 * @param arguments
	 *            The arguments this command has.
	 */
	public PendingCommand(Action action, String folder, int[] uids, String arguments)
	{
		// Id -1 marks a command that has not been stored yet. The ',' separator matches the split
		// in getMessageUids.
		this(-1, action, folder, Util.combine(uids, ','), arguments);
	}

	PendingCommand()
	{}

	// Maps the stored action ordinal to its Action
	PendingCommand(int id, int command, String folder, String uids, String arguments)
	{
		// command must be a valid Action ordinal. An out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		this(id, Action.values()[command], folder, uids, arguments);
	}

	// Null folder, uids and arguments are stored as empty strings
	PendingCommand(int id, Action command, String folder, String uids, String arguments)
	{
		mId = id;
		mAction = command;
		mFolder = folder == null ? "": folder;
		mMessageUids = uids == null ? "": uids;
		mArguments = arguments == null ? "": arguments;
	}

	/**
	 * @return the id
	 */
	public final int getId()
	{
		return mId;
	}

	/**
	 * @return the action
	 */
	public final Action getAction()
	{
		return mAction;
	}

	/**
	 * @return the folder
	 */
	public final String getFolder()
	{
		return mFolder;
	}

	/**
	 * @return the uids
	 */
	public final String[] getMessageUids()
	{
		// An empty UID string gives a one-element array holding "", not an empty array.
		return mMessageUids.split(",");
	}

	/**
	 * One placeholder message per stored UID, in the stored order.
	 */
	public final Message[] getMessages()
	{
		String[] uids = getMessageUids();
		Message[] messages = new Message[uids.length];
		for (int i = uids.length - 1; i >= 0; i--)
		{
			messages[i] = new MessageWithUid(uids[i]);
		}
		return messages;
	}

	/**
	 * @return the arguments
	 */
	public final String getArguments()
	{
		return mArguments;
	}

	@Override
	public String toString()
	{
		StringBuilder rv = new StringBuilder(getClass().getName() + "[");
		rv.append("id=");
		rv.append(mId);
		rv.append(",action=");
		rv.append(mAction);
		rv.append(",folder=");
		rv.append(mFolder);
		rv.append(",uids=(");
		rv.append(mMessageUids);
		rv.append("),arguments=(");
		rv.append(mArguments);
		rv.append(")]");

		return rv.toString();
	}
}
