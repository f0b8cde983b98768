/*
 * Wraps a list of planned executions. The getter creates an empty ArrayList on first use, so it
 * never returns null, and both with-methods append to that live list and return this.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The planned executions of jobs in a time period, in fire time order.
 */
public class QuartzPlannedJobExecutions
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private List<QuartzPlannedJobExecution> plannedJobExecution;

  public List<QuartzPlannedJobExecution> getPlannedJobExecution()
  {
    if ( plannedJobExecution == null )
    {
      plannedJobExecution = new ArrayList<QuartzPlannedJobExecution>();
    }
    return plannedJobExecution;
  }

  /**
   * A null array is ignored, but null elements inside it are added. Duplicates are kept in the
   * order given: withPlannedJobExecution(a, b) followed by withPlannedJobExecution(a) yields [a,
   * b, a].
   */
  public QuartzPlannedJobExecutions withPlannedJobExecution( QuartzPlannedJobExecution... values )
  {
    if ( values != null )
    {
      for ( QuartzPlannedJobExecution value : values )
      {
        getPlannedJobExecution().add( value );
      }
    }
    return this;
  }

  /**
   * Appends in the collection's iteration order; a null collection is ignored.
   */
  public QuartzPlannedJobExecutions withPlannedJobExecution( Collection<QuartzPlannedJobExecution> values )
  {
    if ( values != null )
    {
      getPlannedJobExecution().addAll( values );
    }
    return this;
  }
}
