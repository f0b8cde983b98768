/*
 * Writes and reads a job data map as XML with the StAX streaming API. toXml emits one entry
 * element per list entry, with optional name and value children, and fromXml rebuilds a new map by
 * walking the start elements in document order. Both directions use the same element-name
 * constants, so renaming one changes both the written and the accepted format.
 */
package com.selnotec.domain.convert.scheduler.quartz;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Converts a {@link QuartzJobDataMap} to and from its XML form:
 * <pre>
 * &lt;jobDataMap&gt;
 *   &lt;entry&gt;&lt;name&gt;key&lt;/name&gt;&lt;value&gt;value&lt;/value&gt;&lt;/entry&gt;
 *   ...
 * &lt;/jobDataMap&gt;
 * </pre>
 * An entry whose value is null has no {@code value} element.
 */
public final class QuartzJobDataMapConverter
{
  public static final QuartzJobDataMapConverter INSTANCE = new QuartzJobDataMapConverter();

  private static final String ELEMENT_JOB_DATA_MAP = "jobDataMap";

  private static final String ELEMENT_ENTRY = "entry";

  private static final String ELEMENT_NAME = "name";

  private static final String ELEMENT_VALUE = "value";

  /**
   * Set up in the constructor with DTD support off, so the reader does not process DTDs in the
   * input.
   */
  private final XMLInputFactory inputFactory;

  private final XMLOutputFactory outputFactory = XMLOutputFactory.newFactory();

  private QuartzJobDataMapConverter()
  {
    inputFactory = XMLInputFactory.newFactory();
    inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
  }

  /**
   * @param jobDataMap a job data map or null.
   * @return its XML form (entries in list order), or null for null.
   */
  public String toXml( QuartzJobDataMap jobDataMap )
  {
    if ( jobDataMap == null )
    {
      return null;
    }

    StringWriter out = new StringWriter();
    try
    {
      XMLStreamWriter writer = outputFactory.createXMLStreamWriter( out );

      writer.writeStartElement( ELEMENT_JOB_DATA_MAP );
      for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() )
      {
        writer.writeStartElement( ELEMENT_ENTRY );
        // writeElement leaves out null text, so an entry with a null name has no name element
        // either.
        writeElement( writer, ELEMENT_NAME, entry.getName() );
        writeElement( writer, ELEMENT_VALUE, entry.getValue() );
        writer.writeEndElement();
      }
      writer.writeEndElement();
      // Closing the writer flushes it, which must happen before out.toString() so the buffer holds
      // the whole document.
      writer.close();
    }
    catch ( XMLStreamException e )
    {
      throw new IllegalStateException( "Error writing job data map XML.", e );
    }
    return out.toString();
  }

  /**
   * @param xml the XML form of a job data map, or null.
   * @return the job data map, or null for null.
   * @throws IllegalArgumentException if the XML is malformed.
   */
  public QuartzJobDataMap fromXml( String xml )
  {
    if ( xml == null )
    {
      return null;
    }

    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    try
    {
      XMLStreamReader reader = inputFactory.createXMLStreamReader( new StringReader( xml ) );
      try
      {
        // The entry last opened: name and value elements go to it, and any before the first entry
        // element are ignored. Nesting is not checked, so a stray name after an entry still lands
        // on that entry.
        QuartzJobDataMapEntry entry = null;
        while ( reader.hasNext() )
        {
          if ( reader.next() == XMLStreamConstants.START_ELEMENT )
          {
            String element = reader.getLocalName();
            if ( ELEMENT_ENTRY.equals( element ) )
            {
              entry = new QuartzJobDataMapEntry();
              // Added at once, so an entry without a name or value element stays in the map with
              // null there.
              jobDataMap.getEntry().add( entry );
            }
            else if ( entry != null && ELEMENT_NAME.equals( element ) )
            {
              // getElementText fails on a name element that has child elements, giving
              // IllegalArgumentException. A second name element overwrites the first.
              entry.withName( reader.getElementText() );
            }
            else if ( entry != null && ELEMENT_VALUE.equals( element ) )
            {
              // An absent value element leaves null, while an empty one gives "": toXml writes an
              // empty element for "", so the two round-trip distinctly.
              entry.withValue( reader.getElementText() );
            }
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
      throw new IllegalArgumentException( "Invalid job data map XML.", e );
    }
    return jobDataMap;
  }

  /**
   * Writes nothing at all for null text, which is how null values are kept out of the XML.
   */
  private static void writeElement( XMLStreamWriter writer, String element, String text )
    throws XMLStreamException
  {
    if ( text != null )
    {
      writer.writeStartElement( element );
      writer.writeCharacters( text );
      writer.writeEndElement();
    }
  }
}
