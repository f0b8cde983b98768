package com.selnotec.domain.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method whose caller must be authenticated when {@link #value()} is {@code true}.
 */
@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.METHOD } )
public @interface RequiresAuthentication
{
  /**
   * {@code true} if the caller must be authenticated.
   */
  boolean value();
}
