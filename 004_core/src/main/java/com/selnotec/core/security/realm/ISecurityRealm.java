package com.selnotec.core.security.realm;

import com.selnotec.domain.model.security.BasicUserProfile;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Authenticates a user against an external directory and/or provides additional
 * information about the user. The information could be stored locally in a database
 * or it could be fetched from the external directory.
 */
public interface ISecurityRealm
{
  /**
   * Checks if the username/password credentials are correct or not.
   *
   * @param username the SelnoTec username.
   * @param password the SelnoTec password.
   * @return <code>true</code> if the user name and password are correct, <code>false</code> otherwise.
   * @throws SecurityRealmException Thrown if an unexpected error occurs.
   */
  boolean authenticate( String username, String password )
    throws SecurityRealmException;

  /**
   * Retrieves a user profile for the given username.
   *
   * @param username the username (i.e. principal).
   * @return Returns the corresponding <code>BasicUserProfile</code> object.
   *         Returns <code>null</code> if no corresponding user profile was found.
   * @throws SecurityRealmException Thrown if an unexpected error occurs.
   */
  BasicUserProfile getBasicUserProfile( String username )
    throws SecurityRealmException;

  /**
   * Sets the application context.
   *
   * @param applicationContext the application context to be set.
   */
  void setApplicationContext( ApplicationContext applicationContext );

  /**
   * Sets the realm settings.
   *
   * @param parameters the realm settings.
   */
  void setParameters( Map<String, String> parameters );
}
