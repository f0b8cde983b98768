package com.selnotec.domain.convert.scheduler.quartz;

import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts lists of {@link QuartzExecHistoryExportColumn} to and from the string arrays (the column
 * values) in which the server passes them to the agent.
 */
public final class QuartzExecHistoryExportColumnConverter
{
  public static final QuartzExecHistoryExportColumnConverter INSTANCE = new QuartzExecHistoryExportColumnConverter();

  private QuartzExecHistoryExportColumnConverter()
  {
  }

  /**
   * @param columns the columns in export order, or null.
   * @return their values in the same order, or null for null.
   */
  public String[] toStringArray( List<QuartzExecHistoryExportColumn> columns )
  {
    if ( columns == null )
    {
      return null;
    }

    String[] result = new String[ columns.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = columns.get( i ).value();
    }
    return result;
  }

  /**
   * @param values column values in export order, or null.
   * @return the columns in the same order, or null for null.
   * @throws IllegalArgumentException if a value names no column.
   */
  public List<QuartzExecHistoryExportColumn> fromStringArray( String[] values )
  {
    if ( values == null )
    {
      return null;
    }

    List<QuartzExecHistoryExportColumn> result = new ArrayList<>( values.length );
    for ( String value : values )
    {
      result.add( fromString( value ) );
    }
    return result;
  }

  private static QuartzExecHistoryExportColumn fromString( String value )
  {
    for ( QuartzExecHistoryExportColumn column : QuartzExecHistoryExportColumn.values() )
    {
      if ( column.value().equals( value ) )
      {
        return column;
      }
    }
    throw new IllegalArgumentException( "Unknown export column: " + value );
  }
}
