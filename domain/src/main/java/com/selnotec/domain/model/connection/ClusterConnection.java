package com.selnotec.domain.model.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to the schedulers of a cluster, one scheduler connection per member.
 */
public class ClusterConnection
  extends Connection
{
  private static final long serialVersionUID = 1L;

  private List<SchedulerConnection> member;

  public List<SchedulerConnection> getMember()
  {
    if ( member == null )
    {
      member = new ArrayList<SchedulerConnection>();
    }
    return member;
  }
}
