package com.selnotec.domain.convert.log;

import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventPriority;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Converts the logging events of a job execution from and to their XML form, and to plain text.
 * <p>
 * The XML form:
 * <pre>
 * &lt;loggingEvents&gt;
 *   &lt;loggingEvent priority="INFO"&gt;message&lt;/loggingEvent&gt;
 *   ...
 * &lt;/loggingEvents&gt;
 * </pre>
 */
public final class LoggingEventsConverter
{
  public static final LoggingEventsConverter INSTANCE = new LoggingEventsConverter();

  private static final String ELEMENT_LOGGING_EVENTS = "loggingEvents";

  private static final String ELEMENT_LOGGING_EVENT = "loggingEvent";

  private static final String ATTRIBUTE_PRIORITY = "priority";

  private static final String LINE_SEPARATOR = System.lineSeparator();

  private final XMLInputFactory inputFactory;

  private final XMLOutputFactory outputFactory = XMLOutputFactory.newFactory();

  private LoggingEventsConverter()
  {
    inputFactory = XMLInputFactory.newFactory();
    inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
  }

  /**
   * Parses logging events from their XML form.
   *
   * @param xml the XML; null for no log.
   * @return a new modifiable list of the events in document order (empty for a null XML).
   * @throws IllegalArgumentException if the XML is malformed or names an unknown priority.
   */
  public List<LoggingEvent> fromXml( String xml )
  {
    List<LoggingEvent> result = new ArrayList<>();

    if ( xml == null )
    {
      return result;
    }

    try
    {
      XMLStreamReader reader = inputFactory.createXMLStreamReader( new StringReader( xml ) );
      try
      {
        while ( reader.hasNext() )
        {
          if ( reader.next() == XMLStreamConstants.START_ELEMENT &&
               ELEMENT_LOGGING_EVENT.equals( reader.getLocalName() ) )
          {
            String priority = reader.getAttributeValue( null, ATTRIBUTE_PRIORITY );

            result.add( new LoggingEvent()
                            .withPriority( priority == null ? null : LoggingEventPriority.valueOf( priority ) )
                            .withMessage( reader.getElementText() ) );
          }
        }
      }
      finally
      {
        reader.close();
      }
    }
    catch ( XMLStreamException e )
    {
      throw new IllegalArgumentException( "Invalid logging events XML.", e );
    }

    return result;
  }

  /**
   * Writes logging events in their XML form.
   *
   * @param loggingEvents the events.
   * @return the XML.
   */
  public String toXml( List<LoggingEvent> loggingEvents )
  {
    StringWriter out = new StringWriter();
    try
    {
      XMLStreamWriter writer = outputFactory.createXMLStreamWriter( out );

      writer.writeStartElement( ELEMENT_LOGGING_EVENTS );
      for ( LoggingEvent loggingEvent : loggingEvents )
      {
        writer.writeStartElement( ELEMENT_LOGGING_EVENT );
        if ( loggingEvent.getPriority() != null )
        {
          writer.writeAttribute( ATTRIBUTE_PRIORITY, loggingEvent.getPriority().name() );
        }
        if ( loggingEvent.getMessage() != null )
        {
          writer.writeCharacters( loggingEvent.getMessage() );
        }
        writer.writeEndElement();
      }
      writer.writeEndElement();
      writer.close();
    }
    catch ( XMLStreamException e )
    {
      throw new IllegalStateException( "Error writing logging events XML.", e );
    }
    return out.toString();
  }

  /**
   * Renders logging events as text: the message of each event on its own line(s), in list order.
   *
   * @param loggingEvents the events.
   * @return the text; empty for no events.
   */
  public String toText( List<LoggingEvent> loggingEvents )
  {
    StringBuilder text = new StringBuilder();

    for ( LoggingEvent loggingEvent : loggingEvents )
    {
      String message = loggingEvent.getMessage() == null ? "" : loggingEvent.getMessage();
      text.append( message );

      // a layout usually ends each message with a line separator already
      if ( !message.endsWith( "\n" ) )
      {
        text.append( LINE_SEPARATOR );
      }
    }

    return text.toString();
  }
}
