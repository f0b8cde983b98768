/*
 * Checks the converter between logging events and their XML list: reading decodes entities and
 * CDATA, missing values, unknown priorities and broken XML; writing must survive a round trip; and
 * the text form joins messages with the platform line separator.
 */
package com.selnotec.domain.convert.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventPriority;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoggingEventsConverterTest
{
  private static final LoggingEventsConverter CONVERTER = LoggingEventsConverter.INSTANCE;

  /**
   * toText ends each message with the platform separator while messages keep their own "\n", so
   * the expectation must use the same separator on every system.
   */
  private static final String NL = System.lineSeparator();

  @Test
  void fromXml()
  {
    List<LoggingEvent> events = CONVERTER.fromXml(
        "<loggingEvents><loggingEvent priority=\"INFO\">started &lt;job&gt;\n</loggingEvent>" +
            "<loggingEvent priority=\"ERROR\"><![CDATA[failed\n\tat x]]></loggingEvent>" +
            "<loggingEvent/></loggingEvents>" );

    assertEquals( 3, events.size() );
    assertEquals( LoggingEventPriority.INFO, events.get( 0 ).getPriority() );
    // The entities are decoded and the trailing newline of the message is kept.
    assertEquals( "started <job>\n", events.get( 0 ).getMessage() );
    assertEquals( LoggingEventPriority.ERROR, events.get( 1 ).getPriority() );
    // CDATA content is taken as is, newline and tab included.
    assertEquals( "failed\n\tat x", events.get( 1 ).getMessage() );
    assertNull( events.get( 2 ).getPriority() );
    // An empty element gives a null priority but an empty message, not a null one.
    assertEquals( "", events.get( 2 ).getMessage() );

    // the service inserts a warning in front of the events
    events.add( 0, new LoggingEvent() );
    // Null input must still give an empty list that accepts additions, as the list above does.
    List<LoggingEvent> none = CONVERTER.fromXml( null );
    none.add( new LoggingEvent() );
    assertEquals( 1, none.size() );

    // A priority the converter cannot read, here FATAL, must fail rather than be read as null.
    assertThrows( IllegalArgumentException.class,
                  () -> CONVERTER.fromXml( "<loggingEvents><loggingEvent priority=\"FATAL\">x</loggingEvent></loggingEvents>" ) );
    // An unclosed root element is malformed XML and must fail with IllegalArgumentException.
    assertThrows( IllegalArgumentException.class, () -> CONVERTER.fromXml( "<loggingEvents>" ) );
  }

  @Test
  void toXmlRoundTrip()
  {
    // The message holds "&", "<", quotes, a newline with indentation and "]]>", which cannot
    // appear inside a CDATA section, so writing must escape all of them for the round trip to
    // restore the text exactly.
    List<LoggingEvent> events = Arrays.asList(
        new LoggingEvent().withPriority( LoggingEventPriority.WARN ).withMessage( "a & b < c ]]> \"q\"\n  next line" ),
        new LoggingEvent().withPriority( LoggingEventPriority.TRACE ).withMessage( "" ) );

    List<LoggingEvent> read = CONVERTER.fromXml( CONVERTER.toXml( events ) );

    assertEquals( 2, read.size() );
    // Only priority and message are compared, and the order of events must be kept.
    for ( int i = 0; i < events.size(); i++ )
    {
      assertEquals( events.get( i ).getPriority(), read.get( i ).getPriority() );
      assertEquals( events.get( i ).getMessage(), read.get( i ).getMessage() );
    }
  }

  @Test
  void toText()
  {
    List<LoggingEvent> events = Arrays.asList(
        new LoggingEvent().withPriority( LoggingEventPriority.WARN ).withMessage( "only 2 of 3 records shown" ),
        new LoggingEvent().withPriority( LoggingEventPriority.INFO ).withMessage( "10:00 INFO job started\n" ),
        new LoggingEvent().withPriority( LoggingEventPriority.INFO ) );

    // Each message is followed by one separator and the priority is not written, so "job
    // started\n" ends in "\n" plus NL; the third event, with no message, adds nothing.
    assertEquals( "only 2 of 3 records shown" + NL + "10:00 INFO job started\n" + NL, CONVERTER.toText( events ) );
    // An empty list gives an empty string, not null.
    assertTrue( CONVERTER.toText( Arrays.asList() ).isEmpty() );
  }
}
