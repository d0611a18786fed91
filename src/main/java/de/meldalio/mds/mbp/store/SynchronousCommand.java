/*
 * A PendingCommand that can be sent through an Android Parcel. writeToParcel writes four null
 * flags, then the id, then each non-null field in the order action, folder, uids, arguments;
 * readFromParcel reads them back in that same order, so the two methods must change together.
 */
package de.meldalio.mds.mbp.store;

import android.os.Parcel;
import android.os.Parcelable;

public class SynchronousCommand extends PendingCommand implements Parcelable
{
	public static final Parcelable.Creator<SynchronousCommand> CREATOR = new Creator();

	public SynchronousCommand(Action command,
					String folder,
					int[] uids,
					String arguments)
	{
		super(command,
						folder,
						uids,
						arguments);
	}

	SynchronousCommand(Parcel in)
	{
		// Runs after the implicit no-argument super constructor, so any field whose flag marks it
		// null stays null rather than becoming an empty string.
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	private static class Creator implements Parcelable.Creator<SynchronousCommand>
	{
		public SynchronousCommand createFromParcel(Parcel source)
		{
			return new SynchronousCommand(source);
		}

		public SynchronousCommand[] newArray(int size)
		{
			return new SynchronousCommand[size];
		}
	}

	@Override
	public void writeToParcel(Parcel dest,
					int flags)
	{
		// Writing the flags first lets the reader know which optional values follow; a null field
		// writes nothing at all.
		boolean[] booleans = new boolean[4];
		booleans[0] = mAction == null;
		booleans[1] = mFolder == null;
		booleans[2] = mMessageUids == null;
		booleans[3] = mArguments == null;

		dest.writeBooleanArray(booleans);

		dest.writeInt(mId);
		if (!booleans[0])
		{
			dest.writeInt(mAction.ordinal());
		}
		if (!booleans[1])
		{
			dest.writeString(mFolder);
		}
		if (!booleans[2])
		{
			dest.writeString(mMessageUids);
		}
		if (!booleans[3])
		{
			dest.writeString(mArguments);
		}
	}

	private void readFromParcel(Parcel in)
	{
		boolean[] booleans = new boolean[4];
		in.readBooleanArray(booleans);

		mId = in.readInt();
		if (!booleans[0])
		{
			// The action travels as its ordinal, so reordering Action changes what an ordinal in a
			// parcel maps to.
			mAction = Action.values()[in.readInt()];
		}
		if (!booleans[1])
		{
			mFolder = in.readString();
		}
		if (!booleans[2])
		{
			mMessageUids = in.readString();
		}
		if (!booleans[3])
		{
			mArguments = in.readString();
		}
	}
}
