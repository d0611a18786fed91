/*
 * An immutable value holding one voicemail row, with derived views for display. The display name
 * falls back from the cached contact name to the sender number to a localized "unknown caller"
 * string, and the call, SMS and contact checks all turn on whether a sender number is present. It
 * is passed between components as a Parcelable whose write and read order must match field for
 * field.
 */
package de.meldalio.mds.mbp.content;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.provider.TranscriptionResult;
import de.meldalio.mds.mbp.provider.VoicemailProvider;

/**
 * One row of the voicemail table.
 */
public final class Voicemail implements Parcelable {

    final long mId;
    final String mFolder;
    final String mSender;
    final long mDate;
    final int mDuration;
    final boolean mRead;
    /**
     * Copied from the phone book into the row; null or empty when the sender is not a known
     * contact.
     */
    final String mCachedContactName;
    final String mCachedContactUri;
    final String mTranscriptionText;
    final int mTranscriptionState;

    /**
     * The arguments take sender before date, while the projection reads date before sender, so
     * callers must map columns by position rather than pass them in column order.
     */
    Voicemail(long id, String folder, String sender, long date, int duration, boolean read,
              String cachedContactName, String cachedContactUri, String transcriptionText, int transcriptionState) {
        mId = id;
        mFolder = folder;
        mSender = sender;
        mDate = date;
        mDuration = duration;
        mRead = read;
        mCachedContactName = cachedContactName;
        mCachedContactUri = cachedContactUri;
        mTranscriptionText = transcriptionText;
        mTranscriptionState = transcriptionState;
    }

    public long getId() {
        return mId;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(VoicemailProvider.CONTENT_URI, mId);
    }

    public String getFolderName() {
        return mFolder;
    }

    public boolean isNew() {
        return !mRead;
    }

    /** The contact's name, else the number, else "unknown caller". */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(mCachedContactName)) {
            return mCachedContactName;
        }
        // Example: with no cached name, an empty sender gives the unknown-caller string and any
        // other sender is returned as the number itself.
        return isFromUnknownSender() ? MbpApplication.get().getString(R.string.unknown_caller) : mSender;
    }

    public String getDisplayDate() {
        return MbpApplication.get().getRelativeDateFormatter().format(mDate);
    }

    /** In seconds. */
    public int getAudioDuration() {
        return mDuration;
    }

    public boolean isTranscribedSuccessfully() {
        return mTranscriptionState == TranscriptionResult.SUCCESSFUL.getDbIntValue();
    }

    public boolean isTranscriptionHasBeenExecuted() {
        // Any state other than NOT_VTT counts as executed, whatever its outcome.
        return mTranscriptionState != TranscriptionResult.NOT_VTT.getDbIntValue();
    }

    public String getTranscriptionText() {
        return mTranscriptionText;
    }

    /** The carrier's voicemail that offers the voice-to-text service. */
    public boolean isVttAdvertisementMessage() {
        // The unknown-sender check comes first, so a null sender never reaches equals.
        return !isFromUnknownSender() && mSender.equals(MbpApplication.get().getString(R.string.vtt_advertisement_sender));
    }

    public boolean isCachedContactIdValid() {
        return !TextUtils.isEmpty(mCachedContactUri);
    }

    public Uri getCachedContactUri() {
        // Parsed anew on each call; null rather than an empty Uri when no contact is cached.
        return isCachedContactIdValid() ? Uri.parse(mCachedContactUri) : null;
    }

    public String getSenderNumber() {
        return mSender;
    }

    public boolean isFromUnknownSender() {
        return TextUtils.isEmpty(mSender);
    }

    /**
     * This and the next two checks are false exactly when there is no sender number, as there is
     * then nothing to dial, text or look up.
     */
    public boolean canCallBack() {
        return !isFromUnknownSender();
    }

    public boolean canSmsBack() {
        return !isFromUnknownSender();
    }

    public boolean canOpenContact() {
        return !isFromUnknownSender();
    }

    @Override
    public String toString() {
        return "Voicemail{id=" + mId + ", folder=" + mFolder + ", sender=" + mSender + ", date=" + mDate + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the constructor argument order read back in CREATOR;
        // the read flag goes out as 1 or 0 and is read back as nonzero.
        dest.writeLong(mId);
        dest.writeString(mFolder);
        dest.writeString(mSender);
        dest.writeLong(mDate);
        dest.writeInt(mDuration);
        dest.writeInt(mRead ? 1 : 0);
        dest.writeString(mCachedContactName);
        dest.writeString(mCachedContactUri);
        dest.writeString(mTranscriptionText);
        dest.writeInt(mTranscriptionState);
    }

    public static final Creator<Voicemail> CREATOR = new Creator<Voicemail>() {
        @Override
        public Voicemail createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads happen in the order
            // writeToParcel wrote them.
            return new Voicemail(in.readLong(), in.readString(), in.readString(), in.readLong(), in.readInt(),
                    in.readInt() != 0, in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Voicemail[] newArray(int size) {
            return new Voicemail[size];
        }
    };
}
