/*
 * Turns a FixedTimePeriod into a long or a short text label. Each public method converts the
 * period's start and end into Calendars, switches on the period length, and hands off to a private
 * formatter for that length. Long labels rely on locale date styles, locale month names and
 * message-source prefixes for quarters and weeks. Short labels mostly use bare numeric
 * "day.month." forms. Both public methods share the year formatter and throw
 * IllegalArgumentException for lengths they don't handle.
 */
package com.selnotec.core.util;

import com.selnotec.common.text.StringUtils;
import com.selnotec.domain.type.FixedTimePeriod;
import com.selnotec.domain.type.TimePeriod;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public final class TimePeriodUtils
{
    private static final Logger log = LoggerFactory.getLogger( TimePeriodUtils.class );

    private TimePeriodUtils()
    {
        // noop
    }

    private static String getDayDisplayName( Calendar cal, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();
        // MEDIUM style keeps the day label locale-dependent, and the week label reuses the same
        // style for its date range.
        DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM, locale );
        displayName.append( dateFormat.format( cal.getTime() ) );
        return displayName.toString();
    }

    private static String getDayShortDisplayName( Calendar cal, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();
        // Calendar.MONTH is zero-based, hence the +1: 23 March gives "23.3.", with no year and no
        // zero padding.
        displayName.append( cal.get( Calendar.DAY_OF_MONTH ) ).append( '.' ).append( cal.get( Calendar.MONTH ) + 1 ).append( '.' );
        return displayName.toString();
    }

    /**
     * <p>
     * Provides a long (display) version of the time period representation, like:
     * </p>
     *
     * <p>
     * - <b>YEAR</b>, e.g. "2014"
     * </p>
     *
     * <p>
     * - <b>QUARTER</b>, e.g. "1/2014"
     * </p>
     *
     * <p>
     * - <b>MONTH</b>, e.g. "February 2014"
     * </p>
     *
     * <p>
     * - <b>WEEK</b>, e.g. "Week 5. 2014 (25.03.2013 - 31.03.2013)"
     * </p>
     *
     * <p>
     * - <b>DAY</b>, e.g. "23.03.2013"
     * </p>
     *
     * <p>
     * - <b>HOUR</b>, e.g. "15:00"
     * </p>
     *
     * @param timePeriod time period to determine display name for
     * @param messageSource message source
     * @param locale locale
     *
     * @return long (display) version of the time period representation
     */
    public static String getDisplayName( FixedTimePeriod timePeriod, MessageSource messageSource, Locale locale )
    {
        TimePeriod myPeriod = timePeriod.clone();

        Calendar fromCal = myPeriod.getFrom().toCalendar();
        Calendar toCal = myPeriod.getTo().toCalendar();

        // Only the WEEK branch needs the end calendar, and every other length is labelled from the
        // period's start alone.
        switch ( timePeriod.getLength() )
        {
            case YEAR:
                return getYearDisplayName( fromCal );

            case QUARTER:
                return getQuarterDisplayName( fromCal, messageSource, locale );

            case MONTH:
                return getMonthDisplayName( fromCal, locale );

            case WEEK:
                return getWeekDisplayName( fromCal, toCal, messageSource, locale );

            case DAY:
                return getDayDisplayName( fromCal, locale );

            case HOUR:
                return getHourDisplayName( fromCal, locale );

            default:
                throw new IllegalArgumentException( "Unexpected time period length: " + timePeriod.getLength() );
        }
    }

    private static String getHourDisplayName( Calendar cal, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();

        // SHORT time style gives a locale-formatted time of day, whereas the short variant returns
        // the bare hour number.
        DateFormat dateFormat = DateFormat.getTimeInstance( DateFormat.SHORT, locale );
        displayName.append( dateFormat.format( cal.getTime() ) );

        return displayName.toString();
    }

    private static String getHourShortDisplayName( Calendar cal, Locale locale )
    {
        // HOUR_OF_DAY runs from 0 to 23, so a period starting at 15:00 yields "15" and midnight
        // yields "0".
        return Integer.toString( cal.get( Calendar.HOUR_OF_DAY ) );
    }

    private static String getMonthDisplayName( Calendar cal, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();
        DateFormatSymbols symbols = new DateFormatSymbols( locale );
        String[] monthNames = symbols.getMonths();
        // getMonths() is indexed by the zero-based Calendar.MONTH, so February (1) picks the
        // second full month name, which is then capitalised and followed by a space and the year.
        String monthName = monthNames[cal.get( Calendar.MONTH )];
        monthName = StringUtils.capitalize( monthName );
        displayName.append( monthName ).append( ' ' ).append( cal.get( Calendar.YEAR ) );
        return displayName.toString();
    }

    private static String getMonthShortDisplayName( Calendar cal, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();

        DateFormatSymbols symbols = new DateFormatSymbols( locale );
        String[] monthNames = symbols.getShortMonths();
        String monthName = monthNames[cal.get( Calendar.MONTH )];

        monthName = StringUtils.capitalize( monthName );

        displayName.append( monthName );
        return displayName.toString();
    }

    private static String getQuarterDisplayName( Calendar cal, MessageSource messageSource, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();
        // The prefix comes from the key
        // "com.selnotec.core.util.TimePeriodUtils.quarterDisplayNamePrefix", and a missing entry
        // for the locale makes getMessage throw NoSuchMessageException.
        displayName.append( messageSource.getMessage( TimePeriodUtils.class.getName() + ".quarterDisplayNamePrefix",
                                                      null,
                                                      locale ) );

        // January is 0
        int quarter = cal.get( Calendar.MONTH ) / 3 + 1;
        // For a period starting in May (month 4), 4 / 3 + 1 gives quarter 2, so the label is the
        // prefix followed by "2/2014".
        displayName.append( quarter ).append( '/' ).append( cal.get( Calendar.YEAR ) );
        return displayName.toString();
    }

    private static String getQuarterShortDisplayName( Calendar cal, MessageSource messageSource, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();
        displayName.append( messageSource.getMessage( TimePeriodUtils.class.getName() + ".quarterDisplayNamePrefix",
                                                      null,
                                                      locale ) );

        // January is 0
        int quarter = cal.get( Calendar.MONTH ) / 3 + 1;
        // Same quarter arithmetic as the long form, but without the "/year" suffix, so May gives
        // the prefix followed by "2".
        displayName.append( quarter );
        return displayName.toString();
    }

    /**
     * <p>
     * Provides a short version of the time period representation, like:
     * </p>
     *
     * <p>
     * - <b>YEAR</b>, e.g. "2014"
     * </p>
     *
     * <p>
     * - <b>QUARTER</b>, e.g. "Q1"
     * </p>
     *
     * <p>
     * - <b>MONTH</b>, e.g. "Feb"
     * </p>
     *
     * <p>
     * - <b>WEEK</b>, e.g. "25.3.-31.3."
     * </p>
     *
     * <p>
     * - <b>DAY</b>, e.g. "23.3."
     * </p>
     *
     * <p>
     * - <b>HOUR</b>, e.g. "15"
     * </p>
     *
     * @param timePeriod time period to determine short display name for
     * @param messageSource message source to retrieve localized messages from
     * @param locale locale
     *
     * @return short version of the time period representation
     */
    public static String getShortDisplayName( FixedTimePeriod timePeriod, MessageSource messageSource, Locale locale )
    {
        TimePeriod myPeriod = timePeriod.clone();

        Calendar fromCal = myPeriod.getFrom().toCalendar();
        Calendar toCal = myPeriod.getTo().toCalendar();

        fromCal.setFirstDayOfWeek( Calendar.MONDAY );
        // The switch reads the length from the argument, while the calendars come from the clone.
        toCal.setFirstDayOfWeek( Calendar.MONDAY );

        switch ( timePeriod.getLength() )
        {
            case YEAR:
                return getYearDisplayName( fromCal );

            case QUARTER:
                return getQuarterShortDisplayName( fromCal, messageSource, locale );

            case MONTH:
                return getMonthShortDisplayName( fromCal, locale );

            case WEEK:
                return getWeekShortDisplayName( fromCal, toCal, messageSource, locale );

            case DAY:
                return getDayShortDisplayName( fromCal, locale );

            case HOUR:
                return getHourShortDisplayName( fromCal, locale );

            default:
                // Any length other than the six handled cases ends here.
                throw new IllegalArgumentException( "Unexpected time period length: " + timePeriod.getLength() );
        }
    }

    private static String getWeekDisplayName( Calendar fromCal, Calendar toCal, MessageSource messageSource, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();

        displayName.append( messageSource.getMessage( TimePeriodUtils.class.getName() + ".weekDisplayNamePrefix",
                                                      null,
                                                      locale ) );
        displayName.append( ' ' );

        // The week number and the year are both read from the end calendar with Monday as the
        // first day of the week. For a week from 30 Dec 2013 to 5 Jan 2014, the year shown is
        // 2014, and the week number also depends on the locale's minimal days in the first week,
        // which is left unchanged.
        toCal.setFirstDayOfWeek( Calendar.MONDAY );
        int weekNum = toCal.get( Calendar.WEEK_OF_YEAR );
        // This yields the prefix, a space, then for example "5. 2014", before the dated range is
        // appended.
        displayName.append( weekNum ).append( ". " ).append( toCal.get( Calendar.YEAR ) );

        DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM, locale );
        // The range is both ends in MEDIUM style, joined by " - " inside parentheses, matching the
        // WEEK example in getDisplayName's documentation.
        displayName.append( " (" ).append( dateFormat.format( fromCal.getTime() ) ).append( " - " ).append(
                dateFormat.format( toCal.getTime() ) ).append( ')' );

        return displayName.toString();
    }

    private static String getWeekShortDisplayName( Calendar fromCal, Calendar toCal, MessageSource messageSource, Locale locale )
    {
        StringBuilder displayName = new StringBuilder();

        String weekSeparator = "-";

        // Both ends use the same unpadded "day.month." form as a short day label, joined by a
        // hyphen with no spaces and with no year, e.g. "25.3.-31.3.".
        displayName.append( fromCal.get( Calendar.DAY_OF_MONTH ) ).append( '.' ).append( fromCal.get( Calendar.MONTH ) + 1 ).append( '.' );
        displayName.append( weekSeparator );
        displayName.append( toCal.get( Calendar.DAY_OF_MONTH ) ).append( '.' ).append( toCal.get( Calendar.MONTH ) + 1 ).append( '.' );

        return displayName.toString();
    }

    private static String getYearDisplayName( Calendar cal )
    {
        // Both public methods use this for YEAR, rendering the plain decimal year of the start
        // calendar, e.g. "2014".
        return Integer.valueOf( cal.get( Calendar.YEAR ) ).toString();
    }
}
