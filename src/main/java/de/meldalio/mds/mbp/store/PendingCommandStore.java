package de.meldalio.mds.mbp.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores pending commands.<br>
 * 
 * The commands are stored in the "pending" SQLite database. <br>
 * Each command maps to one entry of the "pending_command" table inside it.
 */
public final class PendingCommandStore
{
	private static final String	TAG			= "PendingCmdStore";

	// General database constants
	private static final String	DATABASE	= "pending";
	/**
	 * Any change here drops and recreates the table on the next open, discarding every pending
	 * command.
	 */
	private static final int	DB_VERSION	= 3;
	private static final String	KEY_ID		= "_id";

	// Database table name
	private static final String	TABLE		= "pending_command";

	private final Context			mContext;
	private SQLiteDatabase			mDatabase;
	/**
	 * One store per process, kept on the application context so no activity is held.
	 */
	private static PendingCommandStore sInstance;

	/**
	 * @param context
	 *            The context this store should operate within.
	 */
	private PendingCommandStore(Context context)
	{
		this.mContext = context.getApplicationContext();
	}

	public static synchronized PendingCommandStore getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new PendingCommandStore(context);
		}
		return sInstance;
	}

	private synchronized SQLiteDatabase getDatabase()
	{
		// Also reopens after close(), which leaves a closed handle in mDatabase.
		if (mDatabase == null || (!mDatabase.isOpen()))
		{
			// The database hasn't been opened already, do so now
			mDatabase = openDatabase(mContext);
		}

		return mDatabase;
	}

	/**
	 * Opens the database and recreates the table when its version differs.
	 * 
	 * @param context
	 *            The context to use within.
	 * @return the opened {@link SQLiteDatabase}
	 */
	private SQLiteDatabase openDatabase(Context context)
	{
		SQLiteDatabase db = context.openOrCreateDatabase(PendingCommandStore.DATABASE + ".db",
						Context.MODE_PRIVATE,
						null);
		int databaseVersion = db.getVersion();

		Log.d(TAG,
			("Opened pending command database with version: " + databaseVersion));

		// Any mismatch, older or newer, wipes the table; there is no migration. A new file reports
		// version 0 and takes this path.
		if (databaseVersion != DB_VERSION)
		{
			final StringBuilder createSql = new StringBuilder("CREATE TABLE ")
							.append(TABLE)
							.append(" (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
							.append("command INTEGER,")
							.append("folder TEXT,")
							.append("uids TEXT,")
							.append("arguments TEXT)");

			// Recreate the table for the current version
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			db.execSQL(createSql.toString());
			// The version is set only after the table exists, so a failed create is tried again on
			// the next open.
			db.setVersion(DB_VERSION);
			Log.d(TAG,
				"Upgrading pending command database to version " + DB_VERSION);
		}

		// Check to be sure the final version is correct
		if (db.getVersion() == DB_VERSION)
		{
			return db;
		}

		// Reached only when setVersion did not take effect.
		throw new SQLException("Pending command database upgrade failed.");
	}

	/**
	 * Closes this {@link PendingCommandStore} and performs necessary clean-ups.
	 */
	public synchronized void close()
	{
		// The field is not cleared, so getDatabase reopens the database on the next use.
		if (mDatabase != null)
		{
			mDatabase.close();
		}
	}

	/**
	 * Stores the passed {@link PendingCommand}.
	 * 
	 * @param pc
	 *            The command to store.
	 * @return whether the row was inserted
	 */
	public boolean addCommand(PendingCommand pc)
	{
		Log.d(TAG,
			"Inserting command: " + pc);
		ContentValues values = new ContentValues();
		// Stored by ordinal, so the order of Action is part of the stored format.
		values.put("command", pc.mAction.ordinal());
		values.put("folder", pc.mFolder);
		values.put("uids", pc.mMessageUids);
		values.put("arguments", pc.getArguments());

		// insert reports failure as -1 instead of throwing.
		return getDatabase().insert(TABLE, "command", values) != -1;
	}

	/**
	 * Deletes the command with the given id.
	 * 
	 * @param id
	 *            The id of the command.
	 * @return whether exactly one row was deleted
	 */
	public boolean deleteCommand(int id)
	{
		Log.d(TAG,
			"Deleting command: " + id);

		final String whereClause = KEY_ID + " = " + id;
		int rowsDeleted = getDatabase().delete(TABLE,
			whereClause,
			null);

		// False both when no row matched and when more than one did.
		return rowsDeleted == 1;
	}

	public boolean deleteAllCommands()
	{
		Log.d(TAG,
			"Deleting all commands");

		// A where clause of "1" matches every row and makes delete return the count. A null clause
		// would return 0.
		final String whereClause = "1";
		int rowsDeleted = getDatabase().delete(TABLE,
			whereClause,
			null);

		// False when the table was already empty.
		return rowsDeleted != 0;
	}

	public List<PendingCommand> getAllCommandsByFolder()
	{
		// Groups commands by folder, keeping insertion order inside each folder.
		return getAllCommandsWithOrder("folder ASC, " + KEY_ID + " ASC");
	}

	public List<PendingCommand> getAllCommands()
	{
		// AUTOINCREMENT ids only grow, so this is insertion order.
		return getAllCommandsWithOrder(KEY_ID + " ASC");
	}

	private List<PendingCommand> getAllCommandsWithOrder(String sqlOrderByClause)
	{
		Log.d(TAG,
			"Retrieving all commands.");

		Cursor c = null;
		try
		{
			final String[] projection = new String[] { KEY_ID, "command", "folder", "uids", "arguments" };
			final String orderClause = sqlOrderByClause;
			String selection = null;
			String[] selectionArgs = null;
			c = getDatabase().query(TABLE,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				orderClause);

			List<PendingCommand> commands = new ArrayList<PendingCommand>(c.getCount());
			PendingCommand item;
			while (c.moveToNext())
			{
				// Column indices follow the projection order above.
				item = new PendingCommand(
								c.getInt(0),
								c.getInt(1),
								c.getString(2),
								c.getString(3),
								c.getString(4));
				commands.add(item);
			}
			return commands;
		}
		finally
		{
			// The cursor is closed even when reading a row throws.
			if (c != null)
			{
				c.close();
			}
		}
	}
}
