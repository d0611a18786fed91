package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.store.PendingCommandStore;

public final class Util {

	private Util() {
	}

	/**
	 * Joins the values with the separator and drops the trailing one, so {1, 2, 3} with ',' gives
	 * "1,2,3". Returns null, not an empty string, for a null or empty array.
	 */
	public static String combine(int[] arr, char separator) {
		if (arr == null || arr.length == 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		for (int digit : arr) {
			sb.append(digit);
			sb.append(separator);
		}

		return sb.substring(0, sb.length() - 1);
	}

	public static long millisecondsToSeconds(long value) {
		// Rounds to the nearest second instead of truncating: 1499 gives 1, 1500 gives 2.
		return Math.round(value / 1000.0);
	}

	public static void handleAccountDeletion(Context context) {
		Log.i(Util.class.getSimpleName(), "Handling account deletion.");
		SettingsManager.setNextGreetingReminder(context, 0);
		// delete all locally stored data for this account
		VoicemailController.getInstance().deleteUnsavedMessages();
		GreetingController.getInstance().deleteAllGreetings();
		// The command store is closed right after clearing it.
		PendingCommandStore pcs = PendingCommandStore.getInstance(context);
		pcs.deleteAllCommands();
		pcs.close();
	}

	/**
	 * Finds the intent to start the vanilla market application and jump into
	 * the detail view for this application's package.
	 * 
	 * If no market application can be found (or the intent cannot be used in
	 * any way) this method returns null.
	 * 
	 * @param context
	 *            the context to use internally for verification of the intent.
	 * @return the fully initialized intent or null if we could not find anything.
	 */
	public static Intent getPlayStoreMbpIntent(Context context) {
		String packageName = context.getPackageName();
		return getPlayStoreIntent(context, packageName);
	}

	public static Intent getPlayStoreIntent(Context context, String packageName) {
		final String uri = String.format("market://details?id=%s", packageName);
		final Uri uriObj = Uri.parse(uri);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uriObj);
		// Needed so the activity can be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Returns null rather than an intent that would fail in startActivity.
		if (!activityCanBeResolved(context, intent)) {
			// without a market application the intent cannot be used
			intent = null;
		}
		return intent;
	}

	/**
	 * Checks if the given context uses a package which provide a activity for
	 * the according intent.
	 * 
	 * @param context
	 *            the context to use for resolve.
	 * @param activityIntent
	 *            the intent to use.
	 * @return true if there is something we can use, false if the intent is
	 *         invalid.
	 */
	public static boolean activityCanBeResolved(Context context, Intent activityIntent) {
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, as
		// startActivity does for implicit intents.
		ResolveInfo resolved = packageManager.resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolved != null;
	}
	
	/**
	 * True only if the IMSI starts with one of the configured network prefixes. A null IMSI or an
	 * empty prefix list gives false.
	 */
	public static boolean isSimCardValid(Context context) {
		
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String imsi = tm.getSubscriberId();
		if (imsi != null) {
			final String[] validNetworks = context.getResources().getStringArray(R.array.valid_mbp_networks);
			if (validNetworks != null && validNetworks.length != 0) {
				for (String mbpNetwork : validNetworks) {
					if (imsi.startsWith(mbpNetwork)) {
						return true;
					}
				}
			}
		}
		return false;
		
	}

	public static void goToMbpPlayStore(Context context) {

		final Intent goToMarket = getPlayStoreMbpIntent(context);
		if (goToMarket == null) {
			Toasts.showLong(R.string.about_feedback_err_no_market);
		} else {
			context.startActivity(goToMarket);
		}

	}
	
	/**
	 * Changes the bounds of the given drawable and returns the same instance. Sizes are truncated,
	 * so 48x32 at scale 1.5 becomes 72x48.
	 */
	public static Drawable scaleDrawable(Drawable d, float scale) {
		int wi = d.getIntrinsicWidth();
		int hi = d.getIntrinsicHeight();
	    Rect bounds = new Rect(0, 0, (int) (wi*scale), (int) (hi*scale));
	    d.setBounds(bounds);
	    return d;
	}

}
