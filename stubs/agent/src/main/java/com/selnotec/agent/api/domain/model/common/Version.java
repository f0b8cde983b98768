/*
 * Stand-in for the maker's agent (not available): a version number of the agent API.
 */
package com.selnotec.agent.api.domain.model.common;

/**
 * A version: major, minor and maintenance number.
 */
public class Version
{
  private final int major;

  private final int minor;

  private final int maintenance;

  public Version( int major, int minor, int maintenance )
  {
    this.major = major;
    this.minor = minor;
    this.maintenance = maintenance;
  }

  public int getMajor()
  {
    return major;
  }

  public int getMinor()
  {
    return minor;
  }

  public int getMaintenance()
  {
    return maintenance;
  }

  @Override
  public String toString()
  {
    return major + "." + minor + "." + maintenance;
  }
}
