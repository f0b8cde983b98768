/*
 * Declares the operations for Quartz execution statistics. Three generate operations take a
 * scheduler connection and a maxEndDate and return nothing. A lookup returns FixedTimePeriod
 * values for a period length. The query methods return lists of QuartzExecStatData for a whole
 * scheduler, for one job or trigger, or as ranked job and trigger lists capped by maxResults.
 * Every method takes the SchedulerConnection first; the implementation in this document uses it to
 * reach the scheduler's remote JMX service and to name the scheduler there.
 */
package com.selnotec.core.scheduler.quartz.stats;

import com.selnotec.core.IService;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.type.FixedTimePeriod;

import java.util.Date;
import java.util.List;

/**
 * Extends IService, so implementations also meet that base contract. The implementation shown
 * sends every method to one remote statistics MBean.
 */
public interface IQuartzExecStatisticsService extends IService {

    /**
     * maxEndDate is forwarded unchanged to the matching remote generate operation, together with
     * the scheduler's object name.
     */
    void generateJobStatistics( SchedulerConnection schedulerConnection, Date maxEndDate );

    void generateSchedulerStatistics( SchedulerConnection schedulerConnection, Date maxEndDate );

    void generateTriggerStatistics( SchedulerConnection schedulerConnection, Date maxEndDate );

    /**
     * maxResults is forwarded unchanged to the remote lookup; the period length travels as a
     * string produced by TimePeriodLengthConverter.
     */
    List<FixedTimePeriod> getAvailableTimePeriods( SchedulerConnection schedulerConnection,
                                                   TimePeriodLength timePeriodLength,
                                                   Integer maxResults );

    /**
     * Selects one job by group and name, then narrows the rows to the period chosen by
     * timePeriodLength and periodStartDate. The trigger query below has the same shape, keyed by
     * trigger group and name.
     */
    List<QuartzExecStatData> getExecStatDataForJob( SchedulerConnection schedulerConnection,
                                                    String jobGroup,
                                                    String jobName,
                                                    TimePeriodLength timePeriodLength,
                                                    Date periodStartDate );

    List<QuartzExecStatData> getExecStatDataForScheduler( SchedulerConnection schedulerConnection,
                                                          TimePeriodLength timePeriodLength,
                                                          Date periodStartDate );

    List<QuartzExecStatData> getExecStatDataForTrigger( SchedulerConnection schedulerConnection,
                                                        String triggerGroup,
                                                        String triggerName,
                                                        TimePeriodLength timePeriodLength,
                                                        Date periodStartDate );

    /**
     * The six ranked queries share one signature: period length, period start and a maxResults
     * cap. The implementation forwards all of these unchanged, so any ordering or limiting happens
     * on the remote side.
     */
    List<QuartzExecStatData> getFastestExecutedJobs( SchedulerConnection schedulerConnection,
                                                     TimePeriodLength timePeriodLength,
                                                     Date periodStartDate,
                                                     Integer maxResults );

    List<QuartzExecStatData> getFastestExecutedTriggers( SchedulerConnection schedulerConnection,
                                                         TimePeriodLength timePeriodLength,
                                                         Date periodStartDate,
                                                         Integer maxResults );

    List<QuartzExecStatData> getMostFrequentlyExecutedJobs( SchedulerConnection schedulerConnection,
                                                            TimePeriodLength timePeriodLength,
                                                            Date periodStartDate,
                                                            Integer maxResults );

    List<QuartzExecStatData> getMostFrequentlyExecutedTriggers( SchedulerConnection schedulerConnection,
                                                                TimePeriodLength timePeriodLength,
                                                                Date periodStartDate,
                                                                Integer maxResults );

    List<QuartzExecStatData> getSlowestExecutedJobs( SchedulerConnection schedulerConnection,
                                                     TimePeriodLength timePeriodLength,
                                                     Date periodStartDate,
                                                     Integer maxResults );

    List<QuartzExecStatData> getSlowestExecutedTriggers( SchedulerConnection schedulerConnection,
                                                         TimePeriodLength timePeriodLength,
                                                         Date periodStartDate,
                                                         Integer maxResults );
}
