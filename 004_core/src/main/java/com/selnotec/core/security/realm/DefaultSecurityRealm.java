/*
 * Realm that checks credentials against local users loaded through UserDao and builds profiles
 * from the same records. setApplicationContext supplies the DAO, so it must run before
 * authenticate or getBasicUserProfile. Authentication succeeds only for an existing user with a
 * blank external id whose submitted password digests to the stored value. A user with an external
 * id is refused here.
 */
package com.selnotec.core.security.realm;

import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.text.StringUtils;
import com.selnotec.dao.security.UserDao;
import com.selnotec.domain.model.security.BasicUserProfile;
import com.selnotec.domain.model.security.User;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Default implementation of the security realm. The user credentials supplied to the realm
 * are checked against the local database.
 */
public class DefaultSecurityRealm extends AbstractSecurityRealm
{
  // -------------------------------------------------------------------------
  // Logging
  // -------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( DefaultSecurityRealm.class );

  /**
   * authenticate uses this static matcher, not the inherited getPasswordMatcher(), so the
   * passwordMatcherImplementation parameter does not change how this realm checks passwords.
   */
  private static final IPasswordMatcher PASSWORD_MATCHER = new DigestPasswordMatcher();

  private UserDao userDao;

  @Override
  public boolean authenticate( String username, String password )
    throws SecurityRealmException
  {
    // An unknown user yields false rather than an exception, the same result a wrong password
    // gives.
    User user = userDao.getUserByUsername( username );
    if ( user == null )
    {
      log.debug( "User: {} does not exist.", username );
      return false;
    }

    // A blank external id marks a locally managed user, and only such users carry a password that
    // can be checked.
    if ( StringUtils.isBlank( user.getExternalId() ) )
    {
      try
      {
        // The stored algorithm's enum name is looked up as a MessageDigestAlgorithm. Any
        // IllegalArgumentException raised in this try block is rethrown as SecurityRealmException
        // naming the stored algorithm.
        MessageDigestAlgorithm messageDigestAlgorithm = MessageDigestAlgorithm.fromValue( user.getPasswordHashAlgorithm().name() );

        if ( !PASSWORD_MATCHER.matches( password, user.getPassword(), messageDigestAlgorithm ) )
        {
          log.debug( "User: {} not authenticated because of wrong password.", user.getUsername() );
          return false;
        }
      }
      catch ( IllegalArgumentException e )
      {
        throw new SecurityRealmException( "Unsupported hash algorithm: " + user.getPasswordHashAlgorithm(), e );
      }
    }
    else
    {
      log.debug( "User: {} not authenticated because it is external user and as such cannot be authenticated against the local database.", username );
      return false;
    }

    // Reached only for a local user whose password matched.
    return true;
  }

  @Override
  public BasicUserProfile getBasicUserProfile( String username )
    throws SecurityRealmException
  {
    // Returns null for an unknown user, as the interface allows.
    User user = userDao.getUserByUsername( username );
    if ( user == null )
    {
      return null;
    }

    // create and return the basic user profile
    return new BasicUserProfile().withExternalUserId( user.getExternalId() )
                                 .withFirstName( user.getFirstName() )
                                 .withSurname( user.getSurname() )
                                 .withEmail( user.getEmail() )
                                 .withWorkPhoneNumber( user.getWorkPhoneNumber() )
                                 .withMobilePhoneNumber( user.getMobilePhoneNumber() )
                                 .withAvatarType( user.getAvatarType() )
                                 .withAvatarUrl( user.getAvatarUrl() );
  }

  @Override
  public void setApplicationContext( ApplicationContext applicationContext )
  {
    // Lookup by type: Spring's getBean(Class) throws when the context holds no UserDao bean or
    // more than one.
    userDao = applicationContext.getBean( UserDao.class );
  }

  @Override
  public void setParameters( Map<String, String> parameters )
  {
    // Only the inherited keys are read; this realm defines none of its own.
    super.setParameters( parameters );
  }
}
