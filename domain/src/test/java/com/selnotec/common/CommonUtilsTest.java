package com.selnotec.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CommonUtilsTest
{
  private static final Comparator<Integer> DESC = ( a, b ) -> -CommonUtils.safeCompare( a, b );

  @Test
  void addAndSortAndCutMergesSortsAndCutsInPlace()
  {
    List<Integer> list = new ArrayList<>( Arrays.asList( 5, 1, 9 ) );

    CommonUtils.addAndSortAndCut( list, Arrays.asList( 7, 3 ), DESC, 4 );
    assertEquals( Arrays.asList( 9, 7, 5, 3 ), list );

    CommonUtils.addAndSortAndCut( list, Collections.<Integer>emptyList(), DESC, 2 );
    assertEquals( Arrays.asList( 9, 7 ), list );

    CommonUtils.addAndSortAndCut( list, Arrays.asList( 8, 1 ), DESC, null );
    assertEquals( Arrays.asList( 9, 8, 7, 1 ), list );
  }

  @Test
  void safeComparePutsNullFirst()
  {
    assertEquals( 0, CommonUtils.safeCompare( (String) null, null ) );
    assertTrue( CommonUtils.safeCompare( null, "a" ) < 0 );
    assertTrue( CommonUtils.safeCompare( 2L, null ) > 0 );
    assertTrue( CommonUtils.safeCompare( null, "a", Locale.US ) < 0 );
    assertTrue( CommonUtils.safeCompare( new Comparable[] { null }, new Comparable[] { "a" } ) < 0 );
    assertTrue( CommonUtils.safeCompare( null, new Comparable[] {} ) < 0 );
  }

  @Test
  void safeCompareOfArraysGoesElementByElement()
  {
    // first difference decides; a prefix comes first
    assertTrue( CommonUtils.safeCompare( new Comparable[] { "a", 2L }, new Comparable[] { "a", 10L } ) < 0 );
    assertTrue( CommonUtils.safeCompare( new Comparable[] { "b", 1L }, new Comparable[] { "a", 10L } ) > 0 );
    assertTrue( CommonUtils.safeCompare( new String[] { "a" }, new String[] { "a", "b" }, Locale.US ) < 0 );
    assertEquals( 0, CommonUtils.safeCompare( new Comparable[] { "x", 1 }, new Comparable[] { "x", 1 }, Locale.US ) );

    // with a locale strings follow its collation (natural order puts "B" before "a")
    assertTrue( CommonUtils.safeCompare( "B", "a" ) < 0 );
    assertTrue( CommonUtils.safeCompare( "B", "a", Locale.US ) > 0 );
    assertTrue( CommonUtils.safeCompare( new Comparable[] { "B", 1L }, new Comparable[] { "a", 1L }, Locale.US ) > 0 );
  }

  @Test
  void rootCauseAndTypeFilter()
  {
    Exception root = new IllegalStateException( "root" );
    Exception top = new RuntimeException( new Exception( root ) );
    assertSame( root, CommonUtils.getRootCause( top ) );
    assertSame( root, CommonUtils.getRootCause( root ) );
    assertTrue( CommonUtils.getRootCauseStackTrace( top ).startsWith( IllegalStateException.class.getName() + ": root" ) );

    List<Object> mixed = Arrays.asList( 1, "a", 2L, "b" );
    assertEquals( Arrays.asList( "a", "b" ), CommonUtils.extractElementsWithType( mixed, String.class ) );
  }
}
