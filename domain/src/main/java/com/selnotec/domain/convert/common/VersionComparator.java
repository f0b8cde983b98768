package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.Version;

import java.util.Comparator;

/**
 * Compares versions in their text form (see {@link VersionConverter}) by major, minor and
 * maintenance number, a missing number counting as 0; of two versions with the same numbers, one
 * without a qualifier is the greater (a release follows its pre-releases), and qualifiers compare
 * as text. Null comes first.
 */
public final class VersionComparator
  implements Comparator<String>
{
  public static final VersionComparator INSTANCE = new VersionComparator();


  private VersionComparator()
  {
  }


  /**
   * {@inheritDoc}
   *
   * @throws IllegalArgumentException if a text is not a version.
   */
  @Override
  public int compare( String v1, String v2 )
  {
    if ( v1 == null || v2 == null )
    {
      return v1 == null ? ( v2 == null ? 0 : -1 ) : 1;
    }

    Version version1 = VersionConverter.INSTANCE.fromString( v1 );
    Version version2 = VersionConverter.INSTANCE.fromString( v2 );

    int result = Integer.compare( number( version1.getMajor() ), number( version2.getMajor() ) );
    if ( result == 0 )
    {
      result = Integer.compare( number( version1.getMinor() ), number( version2.getMinor() ) );
    }
    if ( result == 0 )
    {
      result = Integer.compare( number( version1.getMaintenance() ), number( version2.getMaintenance() ) );
    }
    if ( result == 0 )
    {
      String q1 = version1.getQualifier();
      String q2 = version2.getQualifier();
      if ( q1 == null || q2 == null )
      {
        result = q1 == null ? ( q2 == null ? 0 : 1 ) : -1;
      }
      else
      {
        result = q1.compareTo( q2 );
      }
    }
    return result;
  }


  private static int number( Integer value )
  {
    return value == null ? 0 : value.intValue();
  }
}
