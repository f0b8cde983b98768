package com.selnotec.domain.security;

import com.selnotec.domain.model.security.Permission;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method whose caller must be authenticated and have all of the
 * given permissions.
 */
@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.METHOD } )
public @interface RequiresAllPermissions
{
  /**
   * The required permissions.
   */
  Permission[] value();
}
