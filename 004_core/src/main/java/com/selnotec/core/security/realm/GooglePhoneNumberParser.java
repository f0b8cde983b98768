/*
 * Uses libphonenumber to split a formatted phone number into country code, national destination
 * code and subscriber number. The value is parsed with the locale's country as default region and
 * then re-formatted in national form. A leading parenthesised group becomes the destination code
 * and the rest the subscriber number; without one, the whole national form is the subscriber
 * number. Blank input returns null, and unparseable input throws SecurityRealmException.
 */
package com.selnotec.core.security.realm;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selnotec.common.text.StringUtils;
import com.selnotec.domain.model.common.PhoneNumber;

import java.util.Locale;

/**
 * Parses a formatted phone number and returns it in the form of a
 * <code>PhoneNumber</code> object. This class uses Google's <tt>libphonenumber</tt> library
 * (https://github.com/googlei18n/libphonenumber).
 */
public class GooglePhoneNumberParser implements IPhoneNumberParser
{
  @Override
  public PhoneNumber parse( String value, Locale locale )
    throws IllegalArgumentException
  {
    if ( StringUtils.isBlank( value ) )
    {
      return null;
    }

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    try
    {
      // A number starting with "+" carries its own country code; otherwise the region from
      // locale.getCountry(), such as "US", decides it.
      Phonenumber.PhoneNumber parsedPhoneNumber = phoneUtil.parse( value, locale.getCountry() );

      PhoneNumber phoneNumber = new PhoneNumber();

      if ( parsedPhoneNumber.hasCountryCode() )
      {
        String countryCode = Integer.toString( parsedPhoneNumber.getCountryCode() );
        phoneNumber.setCountryCode( countryCode );
      }

      // Example: "+1 212-555-0100" gives country code "1" and the national form "(212) 555-0100",
      // which is split below.
      String nationalNumber = phoneUtil.format( parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL );

      // a leading "(...)" part holds the national destination code
      if ( nationalNumber.startsWith( "(" ) )
      {
        int closingParenIndex = nationalNumber.indexOf( ')' );

        if ( closingParenIndex == -1 )
        {
          phoneNumber.setSubscriberNumber( nationalNumber );
        }
        else
        {
          // For the example, this yields "212".
          String nationalDestCode = nationalNumber.substring( 1, closingParenIndex );

          phoneNumber.setNationalDestCode( nationalDestCode );

          // trim drops the space after ")", leaving "555-0100".
          String subscriberNumber = nationalNumber.substring( closingParenIndex + 1 ).trim();
          phoneNumber.setSubscriberNumber( subscriberNumber );
        }
      }
      else
      {
        phoneNumber.setSubscriberNumber( nationalNumber );
      }

      return phoneNumber;
    }
    catch ( NumberParseException e )
    {
      // The original text is kept in the message and libphonenumber's error is kept as the cause.
      throw new SecurityRealmException( "Invalid format of phone number: " + value, e );
    }
  }
}
