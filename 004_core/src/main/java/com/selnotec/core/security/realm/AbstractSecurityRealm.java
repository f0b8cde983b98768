/*
 * Base for realms, holding a password matcher, a phone number parser and the parser's locale, with
 * defaults of digest matching, the pass-through simple parser and Locale.US. setParameters may
 * replace any of them from string settings: the two implementations are built by reflection from
 * class names, and the locale is parsed by LocaleUtils. Blank or absent keys keep the current
 * value, so an empty map changes nothing. Subclasses read the values through the protected
 * getters.
 */
package com.selnotec.core.security.realm;

import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.text.StringUtils;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Base class for all security realm implementations.
 */
public abstract class AbstractSecurityRealm implements ISecurityRealm
{
  private IPasswordMatcher passwordMatcher = new DigestPasswordMatcher();

  private IPhoneNumberParser phoneNumberParser = new SimplePhoneNumberParser();

  private Locale phoneNumberParserLocale = Locale.US;

  @Override
  public void setParameters( Map<String,String> parameters )
  {
    String passwordMatcherImplementation = parameters.get( "passwordMatcherImplementation" );
    if ( StringUtils.isNotBlank( passwordMatcherImplementation ) )
    {
      // The named class must implement IPasswordMatcher, or this cast throws ClassCastException.
      this.passwordMatcher = ( IPasswordMatcher ) ReflectionUtils.newInstance( passwordMatcherImplementation );
    }

    String phoneNumberParserImplementation = parameters.get( "phoneNumberParserImplementation" );
    if ( StringUtils.isNotBlank( phoneNumberParserImplementation ) )
    {
      this.phoneNumberParser = ( IPhoneNumberParser ) ReflectionUtils.newInstance( phoneNumberParserImplementation );
    }

    String phoneNumberParserLocaleStr = parameters.get( "phoneNumberParserLocale" );
    if ( StringUtils.isNotBlank( phoneNumberParserLocaleStr ) )
    {
      // Accepts forms such as "cs_CZ" or "de", and an ill-formed value throws
      // IllegalArgumentException. The country part becomes the default region for
      // GooglePhoneNumberParser, so "de" leaves it empty.
      this.phoneNumberParserLocale = LocaleUtils.toLocale( phoneNumberParserLocaleStr );
    }
  }

  protected IPasswordMatcher getPasswordMatcher()
  {
    return passwordMatcher;
  }

  public void setPasswordMatcher( IPasswordMatcher passwordMatcher )
  {
    this.passwordMatcher = passwordMatcher;
  }

  protected IPhoneNumberParser getPhoneNumberParser()
  {
    return phoneNumberParser;
  }

  protected void setPhoneNumberParser( IPhoneNumberParser phoneNumberParser )
  {
    this.phoneNumberParser = phoneNumberParser;
  }

  protected Locale getPhoneNumberParserLocale()
  {
    return phoneNumberParserLocale;
  }

  protected void setPhoneNumberParserLocale( Locale phoneNumberParserLocale )
  {
    this.phoneNumberParserLocale = phoneNumberParserLocale;
  }
}
