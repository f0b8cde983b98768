/*
 * Realm that accepts every username and password, and returns a fixed demonstration profile for
 * any username. It uses neither the application context nor any parameters, so both setters do
 * nothing.
 */
package com.selnotec.core.security.realm;

import com.selnotec.domain.model.common.PhoneNumber;
import com.selnotec.domain.model.security.BasicUserProfile;
import com.selnotec.domain.model.security.UserAvatarType;

import java.util.Map;
import java.util.Random;

import org.springframework.context.ApplicationContext;

/**
 * A demonstration security realm class which authenticates all users and returns a dummy user profile.
 */
public class DummySecurityRealm implements ISecurityRealm
{
  /**
   * One instance per realm, so each profile request draws a fresh value.
   */
  private Random random = new Random();

  @Override
  public boolean authenticate( String username, String password )
    throws SecurityRealmException
  {
    return true;
  }

  @Override
  public BasicUserProfile getBasicUserProfile( String username )
    throws SecurityRealmException
  {
    // The same username gets a different external id on each call. Math.abs leaves Long.MIN_VALUE
    // unchanged, so in that one case the string keeps a minus sign.
    long externalUserId = Math.abs( random.nextLong() );

    // Name, email and both phone numbers are constants, the avatar type is NONE, and no avatar URL
    // is set.
    return new BasicUserProfile().withExternalUserId( Long.toString( externalUserId ) )
                                 .withFirstName( "John" )
                                 .withSurname( "Doe" )
                                 .withEmail( "john.doe@foo.bar" )
                                 .withWorkPhoneNumber( new PhoneNumber().withCountryCode( "420" ).withSubscriberNumber( "123456789" ) )
                                 .withMobilePhoneNumber( new PhoneNumber().withCountryCode( "421" ).withSubscriberNumber( "987654321" ) )
                                 .withAvatarType( UserAvatarType.NONE );
  }

  @Override
  public void setApplicationContext( ApplicationContext applicationContext )
  {
    // noop
  }

  @Override
  public void setParameters( Map<String, String> parameters )
  {
    // noop
  }
}
