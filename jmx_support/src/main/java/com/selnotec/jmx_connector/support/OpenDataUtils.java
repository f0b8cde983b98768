/*
 * Holds the steps the support classes share: building composite and array open types, building
 * composite data, converting lists to arrays and back, and mapping calendars and enums to Dates
 * and names and back. The checked OpenDataException from the JMX API is rethrown unchecked, so
 * type constants can be built in static initializers. Null inputs mostly map to null, but
 * fromArray and enumValues map null to an empty list.
 */
package com.selnotec.jmx_connector.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The mechanics that the *MBeanTypeSupport classes share: building open types and composite data,
 * and the value forms that travel over JMX (times as {@link Date}, enums by name).
 */
public final class OpenDataUtils
{
  /** An array of strings. */
  public static final OpenType<?> STRING_ARRAY = arrayType( SimpleType.STRING );

  /**
   * Private; only the static members are used.
   */
  private OpenDataUtils()
  {
  }

  /**
   * Uses the type name as its own description and each item name as its description. Duplicate
   * item names raise OpenDataException, which becomes IllegalStateException. Thrown while a
   * support class initializes its TYPE, it makes that class fail to load.
   */
  public static CompositeType compositeType( String name, String[] items, OpenType<?>[] types )
  {
    try
    {
      return new CompositeType( name, name, items, items, types );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalStateException( "Invalid open type: " + name, e );
    }
  }

  /**
   * Builds a one-dimensional array type of the element type, e.g. String[] for SimpleType.STRING,
   * as STRING_ARRAY uses.
   */
  public static OpenType<?> arrayType( OpenType<?> elementType )
  {
    try
    {
      return ArrayType.getArrayType( elementType );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalStateException( "Invalid array type of: " + elementType, e );
    }
  }

  /**
   * The values must follow the item order, and each must be null or of its item's open type class.
   * A mismatch comes back as IllegalArgumentException naming the type.
   */
  public static CompositeData compositeData( CompositeType type, String[] items, Object[] values )
  {
    try
    {
      return new CompositeDataSupport( type, items, values );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( "Invalid " + type.getTypeName() + " data", e );
    }
  }

  /**
   * @return the converted items; {@code null} for a {@code null} list.
   */
  public static <T> CompositeData[] toArray( List<T> list, Function<T, CompositeData> converter )
  {
    if ( list == null )
    {
      return null;
    }
    // Sized to the list, so elements map one to one by index; null elements are passed to the
    // converter as they are.
    CompositeData[] result = new CompositeData[ list.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = converter.apply( list.get( i ) );
    }
    return result;
  }

  /**
   * @return the converted items; an empty list for {@code null}.
   */
  public static <T> List<T> fromArray( CompositeData[] array, Function<CompositeData, T> converter )
  {
    if ( array == null )
    {
      return new ArrayList<>();
    }
    // Presized to the array length; null entries are handed to the converter unchanged, so its own
    // null handling decides their result.
    List<T> result = new ArrayList<>( array.length );
    for ( CompositeData cd : array )
    {
      result.add( converter.apply( cd ) );
    }
    return result;
  }

  /**
   * Keeps only the instant; the calendar's time zone is dropped.
   */
  public static Date date( Calendar calendar )
  {
    return calendar == null ? null : calendar.getTime();
  }

  /**
   * A Date holds no zone, so the caller chooses the zone of the rebuilt calendar; the instant
   * stays the same.
   */
  public static Calendar calendar( Date date, TimeZone timeZone )
  {
    if ( date == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance( timeZone );
    calendar.setTime( date );
    return calendar;
  }

  public static String name( Enum<?> value )
  {
    return value == null ? null : value.name();
  }

  public static String[] names( List<? extends Enum<?>> values )
  {
    if ( values == null )
    {
      return null;
    }
    String[] result = new String[ values.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = values.get( i ).name();
    }
    return result;
  }

  /**
   * The name must be a String that exactly matches a constant of type, or Enum.valueOf throws
   * IllegalArgumentException.
   */
  public static <E extends Enum<E>> E enumValue( Class<E> type, Object name )
  {
    return name == null ? null : Enum.valueOf( type, ( String ) name );
  }

  /**
   * Unlike names, which returns null for a null list, this returns an empty list for a null array,
   * so a null list comes back empty after a round trip.
   */
  public static <E extends Enum<E>> List<E> enumValues( Class<E> type, String[] names )
  {
    List<E> result = new ArrayList<>();
    if ( names != null )
    {
      for ( String name : names )
      {
        result.add( Enum.valueOf( type, name ) );
      }
    }
    return result;
  }
}
