package com.selnotec.core.security.realm.jndi;

/**
 * Method to check user password against password in directory/security-realm configuration.
 */
enum AuthenticationCheckMethod
{
  /**
   * Checks the user password by binding the password to the directory.
   */
  BIND,

  /**
   * Checks the user password by comparing the password with attribute value extracted from user's LDAP entry.
   */
  COMPARE
}
