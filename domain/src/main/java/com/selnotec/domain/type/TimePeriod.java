package com.selnotec.domain.type;

import java.io.Serializable;

/**
 * A period of time from one timestamp to another; both ends belong to the period.
 */
public class TimePeriod
  implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  private final TimestampWithTZ from;
  private final TimestampWithTZ to;


  public TimePeriod( TimestampWithTZ from, TimestampWithTZ to )
  {
    this.from = from;
    this.to = to;
  }


  public TimestampWithTZ getFrom()
  {
    return from;
  }


  public TimestampWithTZ getTo()
  {
    return to;
  }


  /**
   * {@inheritDoc} The timestamps are immutable and shared with the copy.
   */
  @Override
  public TimePeriod clone()
  {
    try
    {
      return (TimePeriod) super.clone();
    }
    catch ( CloneNotSupportedException e )
    {
      throw new IllegalStateException( e );
    }
  }
}
