package com.selnotec.common.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Reflection helpers; failures are thrown as the unchecked {@link ReflectionException}.
 */
public final class ReflectionUtils
{
  private ReflectionUtils()
  {
  }

  /**
   * Loads the class with the context class loader of the current thread (or this class's loader
   * when there is none).
   */
  public static Class<?> classForName( String className )
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try
    {
      return Class.forName( className, true, loader != null ? loader : ReflectionUtils.class.getClassLoader() );
    }
    catch ( ClassNotFoundException | LinkageError e )
    {
      throw new ReflectionException( "Error loading class: " + className, e );
    }
  }

  /**
   * Creates an instance of the class with its no-argument constructor.
   */
  public static <T> T newInstance( Class<T> clazz )
  {
    try
    {
      return clazz.getDeclaredConstructor().newInstance();
    }
    catch ( ReflectiveOperationException | LinkageError e )
    {
      throw new ReflectionException( "Error creating instance of class: " + clazz.getName(), e );
    }
  }

  /**
   * Loads the class and creates an instance of it with its no-argument constructor.
   */
  public static Object newInstance( String className )
  {
    return newInstance( classForName( className ) );
  }

  /**
   * Returns the annotation of the method, or else that of the class, or {@code null} when neither
   * has it.
   */
  public static <A extends Annotation> A getAnnotation( Method method, Class<?> clazz, Class<A> annotationType )
  {
    A annotation = method.getAnnotation( annotationType );
    return annotation != null ? annotation : clazz.getAnnotation( annotationType );
  }
}
