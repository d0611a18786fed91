package de.meldalio.tpd.vvm.commons.format;

import android.content.Context;
import android.text.format.DateUtils;

import de.meldalio.tpd.vvm.commons.R;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows recent timestamps relative to now and older ones as absolute dates. Only the absolute
 * results are cached.
 */
public class RelativeDateFormatter {

  private final Context mContext;
  private DateTimeFormatter mDateTimeFormatter;

  /**
   * LinkedHashMap keeps insertion order by default, so eviction drops the oldest inserted entry
   * once the cache holds more than 50.
   */
  private static final class RelativeDateCache extends LinkedHashMap<Long, String> {

    private String cacheLanguageCode;

    protected boolean removeEldestEntry(Map.Entry<Long, String> eldest) {
      return this.size() > MAX_NUMBER_CACHE_ENTRIES;
    }

    /**
     * Cached strings are localized, so a change of language code (compared ignoring case) empties
     * the cache.
     */
    public void checkLanguageSetting(String languageCode) {
      if(cacheLanguageCode == null || !cacheLanguageCode.equalsIgnoreCase(languageCode)) {
        clear();
        cacheLanguageCode = languageCode;
      }
    }
  }

  private final RelativeDateCache RELATIVE_DATE_CACHE = new RelativeDateCache();

  public RelativeDateFormatter(Context context, DateTimeFormatter dateTimeFormatter) {
    mContext = context;
    mDateTimeFormatter = dateTimeFormatter;
  }

  public String format(long then) {
    String currentLanguageCode = mContext.getString(R.string.language_code);

    RELATIVE_DATE_CACHE.checkLanguageSetting(currentLanguageCode);

    // A cache hit is always an absolute date, because only timestamps before yesterday's midnight
    // are ever stored.
    String dateFormatString = RELATIVE_DATE_CACHE.get(then);

    if (dateFormatString == null) {
      long now = now();
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(now);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      long midnight = cal.getTimeInMillis();

      // Yesterday till now - everything in this interval will be considered relative.
      // After that, the date will be formatted absolutely, cause
      // 1. vivid relative indicators have no amount for that ancient history
      // 2. date values that are days behind are cached to save the calculation time.
      // However, with the constantly grown date, the relative indicator would get stuck,
      // i.e. Yesterday > 1 Day > 2 Days... So using this 'yesterdays midnight' is a simple workaround
      // to swap the relative indicator to an absolute date after some point.
      long yesterdaysMidnight = midnight - DateUtils.DAY_IN_MILLIS;

      String timeString = mDateTimeFormatter.formatAsTime(then);

      // Branch order matters. Future timestamps also get the absolute form. The last-hour check
      // runs before the yesterday check, so 23:50 seen at 00:20 shows 30 minutes, not yesterday.
      if (then < yesterdaysMidnight || now < then) {
        // long absolute date (with time)
        String dateString = mDateTimeFormatter.formatAsDate(then);
        dateFormatString = mContext.getString(R.string.voicemail_date_time_pattern, dateString, timeString);
      }
      else if (now - DateUtils.HOUR_IN_MILLIS < then) {
        // messages within the last hour
        dateFormatString = formatRelativeDate(mContext, then, now, DateUtils.MINUTE_IN_MILLIS, R.plurals.voicemail_date_pattern_minutes);
      }
      else if (then < midnight) {
        // yesterday
        dateFormatString = mContext.getString(R.string.voicemail_date_yesterday_time_pattern, timeString);
      }
      else {
        // today
        dateFormatString = mContext.getString(R.string.voicemail_date_today_time_pattern, timeString);
      }

      // only dates before yesterday are cached, relative ones change over time
      if (then < yesterdaysMidnight) {
        // Keyed by the exact millisecond value, so two timestamps in the same minute take separate
        // entries.
        RELATIVE_DATE_CACHE.put(then, dateFormatString);
      }
    }
    return dateFormatString;
  }

  /**
   * Package-private and non-final, so the clock can be overridden inside the package.
   */
  long now() {
    return System.currentTimeMillis();
  }

  private static final int MAX_NUMBER_CACHE_ENTRIES = 50;

  /**
   * Format a date String relative to {@link #now()} time
   *
   * @param context         communication with Android API
   * @param then            date that needs to be formatted
   * @param now             value of {@link #now()}
   * @param timeUnit        order of magnitude to be matched
   * @param pluralsResource to be used with quantity string helper method
   * @return formatted date string, cannot be null
   */
  private static String formatRelativeDate(Context context, long then, long now, long timeUnit, int pluralsResource) {
    // Truncating division: 150000 ms with a 60000 ms unit gives 2. Anything under one minute gives
    // 0.
    int relativeNumber = (int) ((now - then) / timeUnit);

    return context.getResources().getQuantityString(pluralsResource, relativeNumber, relativeNumber);
  }
}
