/*
 * Tests two phone-number parsers that return the same PhoneNumber shape. The Google-backed one
 * splits text into country, destination and subscriber parts, and the locale supplies the country
 * when the text has no "+" prefix. The simple one keeps the whole text as the subscriber number.
 * Both return null for blank text.
 */
package com.selnotec.core.security.realm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.model.common.PhoneNumber;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class PhoneNumberParserTest
{
  private final GooglePhoneNumberParser google = new GooglePhoneNumberParser();

  @Test
  void googleParserSplitsCountryDestinationAndSubscriber()
  {
    PhoneNumber us = google.parse( "650-253-0000", Locale.US );
    assertEquals( "1", us.getCountryCode() );
    assertEquals( "650", us.getNationalDestCode() );
    assertEquals( "253-0000", us.getSubscriberNumber() );

    // an international number keeps its own country, whatever the locale; no "(...)" part
    PhoneNumber cz = google.parse( "+420 601 123 456", Locale.US );
    assertEquals( "420", cz.getCountryCode() );
    assertNull( cz.getNationalDestCode() );
    assertEquals( "601 123 456", cz.getSubscriberNumber() );

    // Blank text yields null rather than an exception, while text that can't be parsed throws
    // SecurityRealmException.
    assertNull( google.parse( " ", Locale.US ) );
    assertThrows( SecurityRealmException.class, () -> google.parse( "not a number", Locale.US ) );
  }

  @Test
  void simpleParserKeepsTheWholeTextAsSubscriberNumber()
  {
    SimplePhoneNumberParser simple = new SimplePhoneNumberParser();
    // The plus sign, parentheses and spacing all stay in the subscriber number verbatim.
    assertEquals( "+1 (650) 253-0000", simple.parse( "+1 (650) 253-0000", Locale.US ).getSubscriberNumber() );
    assertNull( simple.parse( "", Locale.US ) );
  }
}
