package com.selnotec.domain.security;

import com.selnotec.domain.model.security.Permission;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Thrown when the authenticated user does not have all of the required permissions.
 */
public class RequiresAllPermissionsException
  extends UserNotAuthorizedException
{
  private static final long serialVersionUID = 1L;

  private final Set<Permission> requiredPermissions;

  public RequiresAllPermissionsException( String message, Set<Permission> requiredPermissions )
  {
    super( message );
    this.requiredPermissions = Collections.unmodifiableSet( new LinkedHashSet<Permission>( requiredPermissions ) );
  }

  public RequiresAllPermissionsException( String message, Permission... requiredPermissions )
  {
    this( message, new LinkedHashSet<Permission>( Arrays.asList( requiredPermissions ) ) );
  }

  /**
   * @return the permissions that the operation requires.
   */
  public Set<Permission> getRequiredPermissions()
  {
    return requiredPermissions;
  }
}
