package com.selnotec.core.security.realm;

import com.selnotec.common.text.StringUtils;
import com.selnotec.domain.model.common.PhoneNumber;

import java.util.Locale;

/**
 * A simple implementation of the phone number parser. This implementation does not perform
 * any number validation and returns a phone number object that represents the entire
 * formatted number as a subscriber number.
 */
public class SimplePhoneNumberParser implements IPhoneNumberParser
{
  @Override
  public PhoneNumber parse( String value, Locale locale )
    throws IllegalArgumentException
  {
    if ( StringUtils.isBlank( value ) )
    {
      return null;
    }

    return new PhoneNumber().withSubscriberNumber( value );
  }
}
