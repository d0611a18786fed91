package de.meldalio.tpd.vvm.commons.format;

import android.content.Context;
import android.text.format.DateFormat;

import de.meldalio.tpd.vvm.commons.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeFormatter {
  private final SimpleDateFormat DD_MM_YYYY = new SimpleDateFormat("d.M.yyyy", Locale.US);
  private final SimpleDateFormat STORAGE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private Context mContext;
  private final SimpleDateFormat mPlayerTimeFormat;
  private final SimpleDateFormat mVoicemailDateFormat;


  /**
   * The player time pattern always uses Locale.US and UTC, as it formats durations; the voicemail
   * date uses the locale built from the language_code resource, so month or day names follow the
   * app language.
   */
  public DateTimeFormatter(Context context) {
    mContext = context;
    Locale locale = new Locale(context.getString(R.string.language_code));
    mPlayerTimeFormat = new SimpleDateFormat(mContext.getString(R.string.voicemail_player_time_format), Locale.US);
    mPlayerTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    mVoicemailDateFormat = new SimpleDateFormat(context.getString(R.string.voicemail_date_format), locale);
  }


  /**
   * Follows the device's 12/24-hour setting rather than a pattern from resources.
   */
  public String formatAsTime(long millis) {
    return DateFormat.getTimeFormat(mContext).format(millis);
  }

  public String formatAsDate(long millis) {
    return mVoicemailDateFormat.format(millis);
  }


  public String formatAsPlaybackTime(long millis) {
    // den Roundoff-Fehler bei den Millisekunden begradigen (auf ganze Sekunden abrunden):
    // 5455 ms -> 5.455 s -> 5000 ms
    double decimalSeconds = millis / 1000.0;
    // Floor rounds negative input down as well: -500 ms becomes -1000 ms.
    long flooredMillis = (long) Math.floor(decimalSeconds) * 1000L;
    Date msDate = new Date(flooredMillis);
    return mPlayerTimeFormat.format(msDate);
  }
}
