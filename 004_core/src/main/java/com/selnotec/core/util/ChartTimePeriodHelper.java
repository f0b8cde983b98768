/*
 * Builds a chart label for one granularity period, using date patterns kept in a MessageSource
 * rather than fixed in code. create() captures the chart's overall period length, a locale and the
 * message source, and getDisplayName() later reads all three. The pattern key combines this
 * class's name, the chart period length and the granularity period's own length, so each pairing
 * can have its own pattern. Labels are formatted from the period's start in that start calendar's
 * time zone, and QUARTER charts also append the start–end date range.
 */
package com.selnotec.core.util;

import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.type.FixedTimePeriod;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

/**
 * Provides helper methods for working with chart time periods.
 */
public final class ChartTimePeriodHelper
{
    private static final Logger log = LoggerFactory.getLogger( ChartTimePeriodHelper.class );

    /**
     * Chooses both the switch branch and the first part of every pattern key, so one helper
     * instance serves a single chart period length.
     */
    private TimePeriodLength periodLength;
    private Locale locale;
    private MessageSource messageSource;

    private ChartTimePeriodHelper( TimePeriodLength periodLength, Locale locale, MessageSource messageSource )
    {
        this.periodLength = periodLength;
        this.locale = locale;
        this.messageSource = messageSource;
    }

    public static ChartTimePeriodHelper create( TimePeriodLength periodLength, Locale locale, MessageSource messageSource )
    {
        return new ChartTimePeriodHelper( periodLength, locale, messageSource );
    }

    public String getDisplayName( FixedTimePeriod granularityTimePeriod )
    {
        Calendar fromCal = granularityTimePeriod.getFrom().toCalendar();
        Calendar toCal = granularityTimePeriod.getTo().toCalendar();

        switch ( periodLength )
        {
            case HOUR:
            case DAY:
            case WEEK:
            case MONTH:
            case YEAR:
            {
                // The key is this class's name plus ".displayNameFormat.", the chart length's enum
                // name, '_' and the granularity length, so a MONTH chart looks up a key beginning
                // "...displayNameFormat.MONTH_" followed by the granularity length.
                String formatKey = ChartTimePeriodHelper.class.getName() + ".displayNameFormat." + periodLength.name() + '_' + granularityTimePeriod.getLength();
                // Spring's three-argument getMessage throws NoSuchMessageException when no pattern
                // exists for the key and locale, so each supported length pairing needs an entry.
                String formatMsg = this.messageSource.getMessage( formatKey, null, this.locale );

                SimpleDateFormat df = new SimpleDateFormat( formatMsg, this.locale );
                // Without this the pattern would render fields in the JVM default zone, and an
                // hour or day near midnight could show a different value than the period's
                // calendar holds.
                df.setTimeZone( fromCal.getTimeZone() );
                return df.format( fromCal.getTime() );
            }
            case QUARTER:
            {
                StringBuilder quarterMsg = new StringBuilder();

                String formatKey = ChartTimePeriodHelper.class.getName() + ".displayNameFormat." + periodLength.name() + '_' + granularityTimePeriod.getLength();
                String formatMsg = this.messageSource.getMessage( formatKey, null, this.locale );

                SimpleDateFormat df = new SimpleDateFormat( formatMsg, this.locale );
                df.setTimeZone( fromCal.getTimeZone() );
                quarterMsg.append( df.format( fromCal.getTime() ) );

                quarterMsg.append( " (" );

                // This second key is the first one with "_DAY" appended, giving a separate pattern
                // for the day-level dates inside the parentheses.
                formatKey = ChartTimePeriodHelper.class.getName() + ".displayNameFormat." + periodLength.name() + '_' + granularityTimePeriod.getLength() + '_'
                        + TimePeriodLength.DAY.name();
                formatMsg = this.messageSource.getMessage( formatKey, null, this.locale );

                df = new SimpleDateFormat( formatMsg, this.locale );
                df.setTimeZone( fromCal.getTimeZone() );

                // The same day-level format renders both ends, producing "label (start-end)" with
                // no spaces around the hyphen.
                quarterMsg.append( df.format( fromCal.getTime() ) ).append( '-' ).append( df.format( toCal.getTime() ) );
                quarterMsg.append( ')' );
                return quarterMsg.toString();
            }
            default:
                throw new IllegalArgumentException( "Unexpected time period length: " + granularityTimePeriod.getLength() );
        }
    }
}
