/*
 * Checks how QuartzJobDataMapConverter writes a job data map as a small XML document and reads it
 * back. It covers which characters are escaped, how an entry without a value is written and read,
 * and what null and malformed input yield. It also checks that writing and then reading keeps
 * every entry's name and value, in order.
 */
package com.selnotec.domain.convert.scheduler.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;

import java.util.List;

import org.junit.jupiter.api.Test;

class QuartzJobDataMapConverterTest
{
  private static final QuartzJobDataMapConverter CONVERTER = QuartzJobDataMapConverter.INSTANCE;

  @Test
  void toXml()
  {
    QuartzJobDataMap map = new QuartzJobDataMap().withEntry(
        new QuartzJobDataMapEntry().withName( "url" ).withValue( "a<b & c>\"d\"" ),
        new QuartzJobDataMapEntry().withName( "none" ) );

    // Only <, & and > are escaped and the double quotes stay literal; an entry whose value is null
    // gets no value element at all.
    assertEquals( "<jobDataMap><entry><name>url</name><value>a&lt;b &amp; c&gt;\"d\"</value></entry>" +
                      "<entry><name>none</name></entry></jobDataMap>",
                  CONVERTER.toXml( map ) );
    assertEquals( "<jobDataMap></jobDataMap>", CONVERTER.toXml( new QuartzJobDataMap() ) );
    assertNull( CONVERTER.toXml( null ) );
  }

  @Test
  void fromXmlAndRoundTrip()
  {
    // The input mixes an XML declaration, indentation, a line break inside a value, a repeated
    // name, an empty value element and a missing one, so the parse must keep duplicates and tell
    // an empty value from an absent one.
    List<QuartzJobDataMapEntry> entries = CONVERTER.fromXml(
        "<?xml version=\"1.0\"?>\n<jobDataMap>\n  <entry><name>k</name><value>line1\nline2 &amp; &#233;</value></entry>\n" +
            "  <entry><name>k</name><value></value></entry>\n  <entry><name>n</name></entry>\n</jobDataMap>" ).getEntry();

    assertEquals( 3, entries.size() );
    assertEquals( "k", entries.get( 0 ).getName() );
    assertEquals( "line1\nline2 & \u00e9", entries.get( 0 ).getValue() );
    assertEquals( "", entries.get( 1 ).getValue() );
    assertNull( entries.get( 2 ).getValue() );

    QuartzJobDataMap map = new QuartzJobDataMap().withEntry( entries );
    // Writing the parsed entries and parsing them again must reproduce each name and value,
    // including the line break, the empty string and the null.
    List<QuartzJobDataMapEntry> again = CONVERTER.fromXml( CONVERTER.toXml( map ) ).getEntry();
    for ( int i = 0; i < entries.size(); i++ )
    {
      assertEquals( entries.get( i ).getName(), again.get( i ).getName() );
      assertEquals( entries.get( i ).getValue(), again.get( i ).getValue() );
    }

    assertNull( CONVERTER.fromXml( null ) );
    // A truncated document must surface as an IllegalArgumentException.
    assertThrows( IllegalArgumentException.class, () -> CONVERTER.fromXml( "<jobDataMap><entry>" ) );
  }
}
