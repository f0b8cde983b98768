package com.selnotec.common.text;

import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public final class StringUtils
{
  private static final Pattern WHITESPACE = Pattern.compile( "\\s+" );
  private static final Pattern EOL = Pattern.compile( "\\r\\n|\\r|\\n" );

  private StringUtils()
  {
  }

  /**
   * Returns {@code true} if the string is {@code null}, empty or whitespace only.
   */
  public static boolean isBlank( String s )
  {
    return s == null || s.isBlank();
  }

  /**
   * Returns {@code true} if the string holds at least one non-whitespace character.
   */
  public static boolean isNotBlank( String s )
  {
    return !isBlank( s );
  }

  /**
   * Returns the string, or an empty string for {@code null}.
   */
  public static String blankIfNull( String s )
  {
    return s == null ? "" : s;
  }

  /**
   * Returns the string with its first character in upper case ({@code null} stays {@code null}).
   */
  public static String capitalize( String s )
  {
    if ( s == null || s.isEmpty() )
    {
      return s;
    }
    int first = s.codePointAt( 0 );
    int upper = Character.toTitleCase( first );
    if ( first == upper )
    {
      return s;
    }
    return new StringBuilder( s.length() ).appendCodePoint( upper ).append( s, Character.charCount( first ), s.length() ).toString();
  }

  /**
   * Replaces every run of whitespace with a single space ({@code null} stays {@code null}).
   */
  public static String condenseSpaces( String s )
  {
    return s == null ? null : WHITESPACE.matcher( s ).replaceAll( " " );
  }

  /**
   * Replaces every line end ({@code \r\n}, {@code \r} or {@code \n}) with the replacement
   * ({@code null} stays {@code null}).
   */
  public static String replaceEOLs( String s, String replacement )
  {
    return s == null ? null : EOL.matcher( s ).replaceAll( Matcher.quoteReplacement( replacement ) );
  }

  /**
   * Returns the string cut to at most {@code maxLength} characters ({@code null} stays
   * {@code null}).
   */
  public static String cut( String s, int maxLength )
  {
    if ( s == null || s.length() <= maxLength )
    {
      return s;
    }
    return s.substring( 0, maxLength );
  }

  /**
   * Returns the bytes written as hexadecimal digits (two per byte, either case).
   *
   * @throws IllegalArgumentException if the string is not an even number of hexadecimal digits.
   */
  public static byte[] fromHexString( String hex )
  {
    return HexFormat.of().parseHex( hex );
  }
}
