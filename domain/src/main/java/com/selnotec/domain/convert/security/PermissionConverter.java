package com.selnotec.domain.convert.security;

import com.selnotec.domain.model.security.Permission;

/**
 * Converts permissions to and from their numbers (the ids that the JSON of users and groups
 * carries) and to their names. The number of a permission is its position in {@link Permission};
 * new constants therefore go at its end.
 */
public final class PermissionConverter
{
  public static final PermissionConverter INSTANCE = new PermissionConverter();

  private static final Permission[] PERMISSIONS = Permission.values();

  private PermissionConverter()
  {
  }

  /**
   * @return the number of the permission, {@code null} for {@code null}.
   */
  public Integer toInt( Permission permission )
  {
    return permission == null ? null : permission.ordinal();
  }

  /**
   * @return the permission with the number, {@code null} for {@code null}.
   *
   * @throws IllegalArgumentException if no permission has the number.
   */
  public Permission fromInt( Integer value )
  {
    if ( value == null )
    {
      return null;
    }
    if ( value < 0 || value >= PERMISSIONS.length )
    {
      throw new IllegalArgumentException( "Unknown permission number: " + value );
    }
    return PERMISSIONS[ value ];
  }

  /**
   * @return the name of the permission, {@code null} for {@code null}.
   */
  public String toString( Permission permission )
  {
    return permission == null ? null : permission.name();
  }
}
