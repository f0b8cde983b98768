/*
 * Stand-in for the maker's licence library (not available): a product version.
 */
package com.selnotec.license.v1_0;

/**
 * Version of a licensed product: major.minor.maintenance with an optional qualifier.
 */
public class ProductVersion
{
  private final int major;
  private final int minor;
  private final int maintenance;
  private String qualifier;

  public ProductVersion( int major, int minor, int maintenance )
  {
    this.major = major;
    this.minor = minor;
    this.maintenance = maintenance;
  }

  public void setQualifier( String qualifier )
  {
    this.qualifier = qualifier;
  }

  /**
   * Returns {@code major.minor.maintenance}, followed by {@code -qualifier} when there is one.
   */
  @Override
  public String toString()
  {
    String version = major + "." + minor + "." + maintenance;
    return qualifier == null || qualifier.isEmpty() ? version : version + "-" + qualifier;
  }
}
