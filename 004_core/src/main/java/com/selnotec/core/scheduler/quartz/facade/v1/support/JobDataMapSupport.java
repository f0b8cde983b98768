package com.selnotec.core.scheduler.quartz.facade.v1.support;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;

import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;

/**
 * Quartz 1.x's open form of a job data map, which is the same as Quartz 2.x's: see
 * {@link com.selnotec.core.scheduler.quartz.facade.v2.support.JobDataMapSupport}.
 */
public final class JobDataMapSupport
{
  public static final TabularType TABULAR_TYPE = com.selnotec.core.scheduler.quartz.facade.v2.support.JobDataMapSupport.TABULAR_TYPE;

  private JobDataMapSupport()
  {
  }

  /**
   * @return the job data map; an empty one for null.
   */
  public static QuartzJobDataMap fromTabularData( TabularData tabularData )
  {
    return com.selnotec.core.scheduler.quartz.facade.v2.support.JobDataMapSupport.fromTabularData( tabularData );
  }

  public static TabularData toTabularData( QuartzJobDataMap jobDataMap )
  {
    return com.selnotec.core.scheduler.quartz.facade.v2.support.JobDataMapSupport.toTabularData( jobDataMap );
  }
}
