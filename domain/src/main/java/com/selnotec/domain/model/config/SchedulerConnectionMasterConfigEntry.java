package com.selnotec.domain.model.config;

import com.selnotec.domain.model.scheduler.SchedulerType;

/**
 * A master setting of the connections to schedulers of one type.
 */
public class SchedulerConnectionMasterConfigEntry
  extends MasterConfigEntry
{
  private static final long serialVersionUID = 1L;

  private SchedulerType schedulerType;

  public SchedulerType getSchedulerType()
  {
    return schedulerType;
  }

  public void setSchedulerType( SchedulerType value )
  {
    this.schedulerType = value;
  }
}
