/*
 * Checks the ordering of version strings: numeric parts compare as numbers, missing parts count as
 * zero, a qualified version sorts before its plain release, null sorts first and unreadable text
 * fails.
 */
package com.selnotec.domain.convert.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionComparatorTest
{
  private final VersionComparator comparator = VersionComparator.INSTANCE;

  @Test
  void numbersCompareAsNumbersAndMissingNumbersCountAsZero()
  {
    // Compared as text "2.0" would follow "10.0"; as numbers 2 < 10.
    assertTrue( comparator.compare( "2.0", "10.0" ) < 0 );
    assertTrue( comparator.compare( "1.10", "1.9" ) > 0 );
    assertTrue( comparator.compare( "1.0.1", "1.0" ) > 0 );
    // "1" is padded to 1.0.0, so the two are equal.
    assertEquals( 0, comparator.compare( "1", "1.0.0" ) );
  }

  @Test
  void aReleaseFollowsItsQualifiedVersions()
  {
    // The qualifier only matters once the numbers are equal: 1.0 with a qualifier sorts below 1.0
    // but above 0.9.
    assertTrue( comparator.compare( "1.0-SNAPSHOT", "1.0" ) < 0 );
    assertTrue( comparator.compare( "1.0-beta", "1.0-alpha" ) > 0 );
    assertTrue( comparator.compare( "1.0-SNAPSHOT", "0.9" ) > 0 );
  }

  @Test
  void nullComesFirstAndOtherTextIsRejected()
  {
    assertEquals( 0, comparator.compare( null, null ) );
    assertTrue( comparator.compare( null, "1.0" ) < 0 );
    assertTrue( comparator.compare( "1.0", null ) > 0 );
    // A leading letter makes the text unreadable, so the comparison fails instead of ordering it.
    assertThrows( IllegalArgumentException.class, () -> comparator.compare( "1.0", "v1" ) );
  }
}
