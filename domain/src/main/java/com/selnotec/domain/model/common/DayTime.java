/*
 * Holds a time of day as three separate boxed fields, set one by one through plain setters or
 * through with-methods that return this for chaining. No range or consistency check is made, so
 * hours, minutes and seconds keep whatever the caller gives, including null.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A time of day. The text form is kept by {@link com.selnotec.domain.convert.common.DayTimeConverter}.
 */
public class DayTime
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Integer is used rather than int, so a part that was never set stays null instead of reading as
   * 0.
   */
  private Integer hours;
  private Integer minutes;
  private Integer seconds;

  public Integer getHours()
  {
    return hours;
  }


  public void setHours( Integer value )
  {
    this.hours = value;
  }


  public DayTime withHours( Integer value )
  {
    setHours( value );
    return this;
  }


  public Integer getMinutes()
  {
    return minutes;
  }


  public void setMinutes( Integer value )
  {
    this.minutes = value;
  }


  public DayTime withMinutes( Integer value )
  {
    setMinutes( value );
    return this;
  }


  public Integer getSeconds()
  {
    return seconds;
  }


  public void setSeconds( Integer value )
  {
    this.seconds = value;
  }


  public DayTime withSeconds( Integer value )
  {
    setSeconds( value );
    return this;
  }
}
