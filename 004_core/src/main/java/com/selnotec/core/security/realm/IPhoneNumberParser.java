package com.selnotec.core.security.realm;

import com.selnotec.domain.model.common.PhoneNumber;

import java.util.Locale;

/**
 * This class is responsible for parsing a phone number into its components
 * (country code, national destination code, ...).
 */
public interface IPhoneNumberParser
{
  /**
   * Parses a formatted (e.g. <tt>+420 123 456 789</tt>) phone number and returns it in the form of a
   * <code>PhoneNumber</code> object.
   *
   * @param value  The formatted phone number.
   * @param locale The locale of the phone number.
   *
   * @return a <code>PhoneNumber</code> object corresponding to the formatted <code>value</code> phone number.
   */
  PhoneNumber parse( String value, Locale locale );
}
