/*
 * Fetches a JSON configuration over HTTP from a URL held in app resources and copies selected
 * values into preferences. updateConfiguration drives the flow: downloadConfig returns a parsed
 * object or null, then each update method reads one key and writes it on its own, so a missing or
 * mistyped key skips only that value. The last-successful-update timestamp is written whenever a
 * JSON object was parsed, even if both keys were skipped. One shared instance is handed out
 * through getInstance.
 */
package de.meldalio.mds.mbp.controller.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.preference.ConfigurationPreference;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigurationController {

	private static final String LOGTAG = "ConfigurationController";

	/**
	 * Created lazily on the first getInstance call; later calls ignore the Context they pass and
	 * return that first instance.
	 */
	static ConfigurationController sInstance;

	public static ConfigurationController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConfigurationController(context);
		}
		return sInstance;
	}

	private final PreferenceHelper mPreferences;
	private final String mUrl;

	public ConfigurationController(Context context) {
		mPreferences = new PreferenceHelper(context);
		mUrl = context.getString(R.string.mbp_config_url);
	}

	public void checkConfigurationDataStateOnAppStart() {
		// intentionally does nothing
	}

	/**
	 * Performs the HTTP request on the calling thread and stores nothing when the download yields
	 * null.
	 */
	final void updateConfiguration() {
		JSONObject config = downloadConfig();
		if (config != null) {
			updateNpsSurveyConversionRate(config);
			updateAnsagenAvailability(config);
			mPreferences.putLong(ConfigurationPreference.LAST_SUCCESSFUL_UPDATE, System.currentTimeMillis());
			Log.d(LOGTAG, "Configuration update DONE");
		}
	}

	private JSONObject downloadConfig() {
		try {
			Log.d(LOGTAG, "Downloading MBP configuration config from: " + mUrl);
			HttpRequest configReq = HttpRequest.get(mUrl);
			configReq.followRedirects(true);
			// Requests gzip encoding and lets body() decompress the response transparently.
			configReq.acceptGzipEncoding().uncompress(true);

			// A non-200 status, an empty body, a request error or unparsable JSON all end in the
			// null return below.
			if (configReq.ok()) {
				final String body = configReq.body();
				if (!TextUtils.isEmpty(body)) {
					return new JSONObject(body);
				}
			}
		} catch (HttpRequest.HttpRequestException e) {
			Log.d(LOGTAG, "Check web error", e);
		} catch (JSONException e) {
			Log.d(LOGTAG, "Json exception", e);
		}
		return null;
	}

	private void updateNpsSurveyConversionRate(JSONObject config) {
		try {
			int npsSurveyConversionRate = config.getInt("npsSurveyConversionRate");
			mPreferences.putInt(ConfigurationPreference.NPS_SURVEY_CONVERSION_RATE, npsSurveyConversionRate);
			Log.d(LOGTAG, "NPS survey conversion rate updated - " + npsSurveyConversionRate);
		} catch (JSONException e) {
			Log.d(LOGTAG, "Skip NPS survey conversion rate update - Json exception", e);
		}
	}

	private void updateAnsagenAvailability(JSONObject config) {
		try {
			// The JSON field name is the preference's own key, so server field and stored key
			// match; the NPS rate instead reads a literal field name.
			boolean mobileboxAnsagenEnabled = config.getBoolean(ConfigurationPreference.MOBILBOX_ANSAGEN_ENABLED.getPreferenceKey());
			mPreferences.putBoolean(ConfigurationPreference.MOBILBOX_ANSAGEN_ENABLED, mobileboxAnsagenEnabled);
			Log.d(LOGTAG, "Ansagen availability updated - " + mobileboxAnsagenEnabled);
		} catch (JSONException e) {
			Log.d(LOGTAG, "Skip Ansagen availability update - Json exception", e);
		}
	}

}
