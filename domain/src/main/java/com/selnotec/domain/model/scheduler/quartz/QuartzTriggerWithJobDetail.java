/*
 * Pairs a trigger with the job detail it fires so that both travel as one value. Both references
 * are stored exactly as given, with no check that the trigger points at this job; each with-method
 * returns this instance for chaining.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A trigger together with the job it fires.
 */
public class QuartzTriggerWithJobDetail
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private QuartzTrigger trigger;
  private QuartzJobDetail jobDetail;

  public QuartzTrigger getTrigger()
  {
    return trigger;
  }

  public void setTrigger( QuartzTrigger value )
  {
    this.trigger = value;
  }

  public QuartzTriggerWithJobDetail withTrigger( QuartzTrigger value )
  {
    setTrigger( value );
    return this;
  }

  public QuartzJobDetail getJobDetail()
  {
    return jobDetail;
  }

  public void setJobDetail( QuartzJobDetail value )
  {
    this.jobDetail = value;
  }

  public QuartzTriggerWithJobDetail withJobDetail( QuartzJobDetail value )
  {
    setJobDetail( value );
    return this;
  }
}
