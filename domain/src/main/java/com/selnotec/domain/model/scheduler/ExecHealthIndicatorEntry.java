/*
 * Records one execution: its history id, start and finish times, duration and outcome, each with a
 * getter, a setter and a with-method that returns this for chaining. Nothing here derives the
 * duration from the two times, so whoever fills an entry must set all three.
 */
package com.selnotec.domain.model.scheduler;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * One past execution shown by an execution health indicator.
 */
public class ExecHealthIndicatorEntry
  implements DomainModel
{
  /**
   * Pins the class identity in Java serialized form.
   */
  private static final long serialVersionUID = 1L;

  private Long execHistoryId;
  private Calendar startedAt;
  private Calendar finishedAt;
  /**
   * Boxed like the other values, so it may be null.
   */
  private Integer duration;
  /**
   * SUCCESS, ERROR or VETO; null when the outcome was not set.
   */
  private ExecStatus execStatus;

  public Long getExecHistoryId()
  {
    return execHistoryId;
  }

  public void setExecHistoryId( Long value )
  {
    this.execHistoryId = value;
  }

  public ExecHealthIndicatorEntry withExecHistoryId( Long value )
  {
    setExecHistoryId( value );
    return this;
  }

  public Calendar getStartedAt()
  {
    return startedAt;
  }

  public void setStartedAt( Calendar value )
  {
    this.startedAt = value;
  }

  public ExecHealthIndicatorEntry withStartedAt( Calendar value )
  {
    setStartedAt( value );
    return this;
  }

  public Calendar getFinishedAt()
  {
    return finishedAt;
  }

  public void setFinishedAt( Calendar value )
  {
    this.finishedAt = value;
  }

  public ExecHealthIndicatorEntry withFinishedAt( Calendar value )
  {
    setFinishedAt( value );
    return this;
  }

  public Integer getDuration()
  {
    return duration;
  }

  public void setDuration( Integer value )
  {
    this.duration = value;
  }

  public ExecHealthIndicatorEntry withDuration( Integer value )
  {
    setDuration( value );
    return this;
  }

  public ExecStatus getExecStatus()
  {
    return execStatus;
  }

  public void setExecStatus( ExecStatus value )
  {
    this.execStatus = value;
  }

  public ExecHealthIndicatorEntry withExecStatus( ExecStatus value )
  {
    setExecStatus( value );
    return this;
  }
}
