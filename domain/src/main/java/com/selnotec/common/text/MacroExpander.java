package com.selnotec.common.text;

import java.util.Map;

/**
 * Expands macros in a template. A macro is a name between two delimiter characters, e.g.
 * {@code %jobName%} with the delimiter {@code '%'}; it is replaced by the value of that name (an
 * empty string for a {@code null} value). Text whose name is not in the macro map, such as a
 * percent-encoded {@code %2F} in a URL, stays as it is. Values are inserted as they are and are
 * not expanded again.
 */
public class MacroExpander
{
  private final char delimiter;

  /**
   * @param delimiter the character that opens and closes a macro name.
   */
  public MacroExpander( char delimiter )
  {
    this.delimiter = delimiter;
  }

  /**
   * Returns the template with its macros expanded ({@code null} stays {@code null}).
   */
  public String expandMacros( String template, Map<String, ?> macros )
  {
    if ( template == null )
    {
      return null;
    }

    StringBuilder result = new StringBuilder( template.length() );
    int pos = 0;
    while ( pos < template.length() )
    {
      int start = template.indexOf( delimiter, pos );
      if ( start < 0 )
      {
        break;
      }
      int end = template.indexOf( delimiter, start + 1 );
      if ( end < 0 )
      {
        break;
      }

      String name = template.substring( start + 1, end );
      if ( macros.containsKey( name ) )
      {
        Object value = macros.get( name );
        result.append( template, pos, start ).append( value == null ? "" : value.toString() );
        pos = end + 1;
      }
      else
      {
        // not a macro: keep the delimiter and look for a macro that starts at the next one
        result.append( template, pos, end );
        pos = end;
      }
    }
    result.append( template, pos, template.length() );
    return result.toString();
  }
}
