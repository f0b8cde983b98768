package com.selnotec.core.job;

import com.selnotec.core.IService;

/**
 * Service for firing SelnoTec internal jobs on demand.
 */
public interface IInternalJobService extends IService {

  /**
   * Triggers the specified internal job.
   *
   * @param jobGroupName internal job group name.
   * @param jobName      internal job name.
   */
  void triggerJob( String jobGroupName, String jobName );

}
