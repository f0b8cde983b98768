/*
 * Collects execution entries in a list that is created on first access, with two with-methods that
 * append entries and return this for chaining.
 */
package com.selnotec.domain.model.scheduler;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recent executions of a job or trigger: their durations and outcomes.
 */
public class ExecHealthIndicator
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private List<ExecHealthIndicatorEntry> entry;

  /**
   * Never returns null, because the list is created here when missing; callers add to the returned
   * live list directly.
   */
  public List<ExecHealthIndicatorEntry> getEntry()
  {
    if ( entry == null )
    {
      entry = new ArrayList<ExecHealthIndicatorEntry>();
    }
    return entry;
  }

  public ExecHealthIndicator withEntry( ExecHealthIndicatorEntry... values )
  {
    // A null array is ignored, but null elements inside it are added as they are.
    if ( values != null )
    {
      for ( ExecHealthIndicatorEntry value : values )
      {
        getEntry().add( value );
      }
    }
    return this;
  }

  public ExecHealthIndicator withEntry( Collection<ExecHealthIndicatorEntry> values )
  {
    if ( values != null )
    {
      getEntry().addAll( values );
    }
    return this;
  }
}
