/*
 * Holds the parts of a version as separate fields: three boxed integers and a qualifier string,
 * each set through a setter or a chaining with-method. No comparison, ordering or text form is
 * defined here, and no part is checked. A partly filled instance, such as major 2 with minor and
 * maintenance still null, is therefore possible.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A product or component version: major.minor.maintenance with an optional qualifier.
 * The text form is kept by {@link com.selnotec.domain.convert.common.VersionConverter}.
 */
public class Version
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Integer major;
  private Integer minor;
  private Integer maintenance;
  /**
   * Stays null unless set, which is how an absent qualifier looks on this object.
   */
  private String qualifier;

  public Integer getMajor()
  {
    return major;
  }


  public void setMajor( Integer value )
  {
    this.major = value;
  }


  public Version withMajor( Integer value )
  {
    setMajor( value );
    return this;
  }


  public Integer getMinor()
  {
    return minor;
  }


  public void setMinor( Integer value )
  {
    this.minor = value;
  }


  public Version withMinor( Integer value )
  {
    setMinor( value );
    return this;
  }


  public Integer getMaintenance()
  {
    return maintenance;
  }


  public void setMaintenance( Integer value )
  {
    this.maintenance = value;
  }


  public Version withMaintenance( Integer value )
  {
    setMaintenance( value );
    return this;
  }


  public String getQualifier()
  {
    return qualifier;
  }


  public void setQualifier( String value )
  {
    this.qualifier = value;
  }


  public Version withQualifier( String value )
  {
    setQualifier( value );
    return this;
  }
}
