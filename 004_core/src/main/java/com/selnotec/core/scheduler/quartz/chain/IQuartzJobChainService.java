package com.selnotec.core.scheduler.quartz.chain;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;

import java.util.List;
import java.util.Set;

/**
 * Manages job chains held by the remote agent of a scheduler connection. Every method takes the
 * connection, which names both the agent to reach and the scheduler to act on.
 */
public interface IQuartzJobChainService extends IService
{
  /**
   * Returns the id the agent assigns to the new chain. Fails if the chain's name is already used
   * in the scope set by its job or trigger fields.
   */
  Long addJobChain( SchedulerConnection connection,
                    QuartzJobChain jobChain );

  void deleteJobChain( SchedulerConnection connection,
                       Long jobChainId );

  /**
   * Deletes each chain attached to the job one at a time, so each deletion is audited on its own.
   */
  void deleteJobChainsForJob( SchedulerConnection connection,
                              String jobGroupName,
                              String jobName );

  void deleteJobChainsForTrigger( SchedulerConnection connection,
                                  String triggerGroupName,
                                  String triggerName );

  /**
   * Returns the job chain with the given id. If job chain with the given id
   * does not exist, returns {@code null}.
   *
   * @param connection the scheduler connection
   * @param jobChainId the id of the job chain to return
   *
   * @return the job chain or {@code null}
   */
  QuartzJobChain getJobChain( SchedulerConnection connection,
                              Long jobChainId );

  /**
   * Returns list of job chains with given ids. The number of items in the returned list
   * may be less than the number of given job chain IDs.
   *
   * @param connection the scheduler connection
   * @param jobChainIds set of job chain IDs
   *
   * @return list of job chains
   */
  List<QuartzJobChain> getJobChains( SchedulerConnection connection,
                                     Set<Long> jobChainIds );

  /**
   * Callers in this service pass null for filterQuery when they need every chain of the job or
   * trigger.
   */
  List<QuartzJobChain> getJobChainsForJob( SchedulerConnection connection,
                                           String jobGroupName,
                                           String jobName,
                                           String filterQuery );

  List<QuartzJobChain> getJobChainsForJobs( SchedulerConnection connection,
                                            String filterQuery );

  List<QuartzJobChain> getJobChainsForScheduler( SchedulerConnection connection,
                                                 String filterQuery );

  List<QuartzJobChain> getJobChainsForTrigger( SchedulerConnection connection,
                                               String triggerGroupName,
                                               String triggerName,
                                               String filterQuery );

  List<QuartzJobChain> getJobChainsForTriggers( SchedulerConnection connection,
                                                String filterQuery );

  /**
   * Checks if job chain name is unique within the scope described by the given arguments.
   */
  boolean isJobChainNameUnique( SchedulerConnection connection,
                                String name,
                                String jobGroupName,
                                String jobName,
                                String triggerGroupName,
                                String triggerName,
                                Long... ignoreJobChainIds );

  /**
   * The chain is matched by its id and must already exist. Its name is checked for uniqueness with
   * its own id ignored.
   */
  void updateJobChain( SchedulerConnection connection,
                       QuartzJobChain jobChain );
}
