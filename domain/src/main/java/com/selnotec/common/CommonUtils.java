package com.selnotec.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Null-safe comparisons and other small helpers. Wherever values are ordered, {@code null} comes
 * before every non-null value.
 */
public final class CommonUtils
{
  private CommonUtils()
  {
  }

  /**
   * Returns {@code true} if both objects are {@code null} or equal.
   */
  public static boolean safeEquals( Object o1, Object o2 )
  {
    return Objects.equals( o1, o2 );
  }

  /**
   * Returns the hash code of the object, or 0 for {@code null}.
   */
  public static int safeHashCode( Object o )
  {
    return o == null ? 0 : o.hashCode();
  }

  /**
   * Returns {@code o.toString()}, or {@code null} for {@code null}.
   */
  public static String safeToString( Object o )
  {
    return o == null ? null : o.toString();
  }

  /**
   * Compares two values in their natural order; {@code null} is less than any non-null value.
   */
  public static <T extends Comparable<? super T>> int safeCompare( T o1, T o2 )
  {
    if ( o1 == o2 )
    {
      return 0;
    }
    if ( o1 == null )
    {
      return -1;
    }
    if ( o2 == null )
    {
      return 1;
    }
    return o1.compareTo( o2 );
  }

  /**
   * Compares two strings with the collation rules of the locale; {@code null} is less than any
   * non-null string.
   */
  public static int safeCompare( String s1, String s2, Locale locale )
  {
    return safeCompare( s1, s2, Collator.getInstance( locale ) );
  }

  /**
   * Compares two arrays element by element, in natural order; the first difference decides. When
   * one array is a prefix of the other, the shorter one comes first. {@code null} arrays and
   * elements come first.
   */
  public static int safeCompare( Comparable<?>[] a1, Comparable<?>[] a2 )
  {
    return safeCompare( a1, a2, (Collator) null );
  }

  /**
   * As {@link #safeCompare(Comparable[], Comparable[])}, with strings compared by the collation
   * rules of the locale.
   */
  public static int safeCompare( Comparable<?>[] a1, Comparable<?>[] a2, Locale locale )
  {
    return safeCompare( a1, a2, Collator.getInstance( locale ) );
  }

  private static int safeCompare( Comparable<?>[] a1, Comparable<?>[] a2, Collator collator )
  {
    if ( a1 == a2 )
    {
      return 0;
    }
    if ( a1 == null )
    {
      return -1;
    }
    if ( a2 == null )
    {
      return 1;
    }

    int n = Math.min( a1.length, a2.length );
    for ( int i = 0; i < n; i++ )
    {
      int result;
      if ( collator != null && a1[i] instanceof String && a2[i] instanceof String )
      {
        result = safeCompare( (String) a1[i], (String) a2[i], collator );
      }
      else
      {
        @SuppressWarnings( { "unchecked", "rawtypes" } )
        int r = safeCompare( (Comparable) a1[i], (Comparable) a2[i] );
        result = r;
      }
      if ( result != 0 )
      {
        return result;
      }
    }
    return Integer.compare( a1.length, a2.length );
  }

  private static int safeCompare( String s1, String s2, Collator collator )
  {
    if ( s1 == s2 )
    {
      return 0;
    }
    if ( s1 == null )
    {
      return -1;
    }
    if ( s2 == null )
    {
      return 1;
    }
    return collator.compare( s1, s2 );
  }

  /**
   * Returns the smaller of two values.
   */
  public static int min( int a, int b )
  {
    return Math.min( a, b );
  }

  /**
   * Adds the elements to the list, sorts the list with the comparator and then removes the
   * elements past {@code maxSize} (no cut when {@code maxSize} is {@code null}). The list is
   * changed in place.
   */
  public static <T> void addAndSortAndCut( List<T> list, Collection<? extends T> elements,
                                           Comparator<? super T> comparator, Integer maxSize )
  {
    list.addAll( elements );
    list.sort( comparator );

    if ( maxSize != null && list.size() > maxSize )
    {
      list.subList( Math.max( maxSize, 0 ), list.size() ).clear();
    }
  }

  /**
   * Returns a new list of the elements that are instances of the type, in their order.
   */
  public static <T> List<T> extractElementsWithType( List<?> list, Class<T> type )
  {
    List<T> result = new ArrayList<T>();
    for ( Object element : list )
    {
      if ( type.isInstance( element ) )
      {
        result.add( type.cast( element ) );
      }
    }
    return result;
  }

  /**
   * Returns the process ID of this JVM.
   */
  public static Integer getJvmPid()
  {
    return (int) ProcessHandle.current().pid();
  }

  /**
   * Returns the name of the local host, or {@code null} if it cannot be resolved.
   */
  public static String getLocalHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch ( UnknownHostException e )
    {
      return null;
    }
  }

  /**
   * Returns the IP address of the local host, or {@code null} if it cannot be resolved.
   */
  public static String getLocalHostIpAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch ( UnknownHostException e )
    {
      return null;
    }
  }

  /**
   * Returns a random integer from {@code min} to {@code max}, both included.
   */
  public static int getRandomIntegerInRange( int min, int max )
  {
    return ThreadLocalRandom.current().nextInt( min, max + 1 );
  }

  /**
   * Returns the innermost cause of the throwable, or the throwable itself when it has no cause.
   */
  public static Throwable getRootCause( Throwable t )
  {
    Throwable root = t;
    List<Throwable> seen = new ArrayList<Throwable>();
    while ( root.getCause() != null && !seen.contains( root.getCause() ) )
    {
      seen.add( root );
      root = root.getCause();
    }
    return root;
  }

  /**
   * Returns the stack trace of the root cause of the throwable as text.
   */
  public static String getRootCauseStackTrace( Throwable t )
  {
    StringWriter sw = new StringWriter();
    getRootCause( t ).printStackTrace( new PrintWriter( sw, true ) );
    return sw.toString();
  }
}
