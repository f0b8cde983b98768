/*
 * Implements the statistics service by forwarding each call over JMX to a statistics MBean in the
 * scheduler's remote process. Each public method follows the same sequence, with most methods
 * first running a license feature check. The method then opens a fresh JmxConnection from the
 * connection's remote JMX service and the configured timeout, and builds a typed proxy for the
 * MBean named by execStatisticsMBeanName. It calls the matching operation with the scheduler's
 * ObjectName and closes the connection in a finally block. Query results arrive as open-type
 * CompositeData arrays, and MBean type support classes turn them into domain lists. Period lengths
 * travel as strings from TimePeriodLengthConverter. The two injected settings are read by every
 * call, so both setters must run before any method is used.
 */
package com.selnotec.core.scheduler.quartz.stats;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecStatisticsMBean;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.domain.convert.common.TimePeriodLengthConverter;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.type.FixedTimePeriod;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.quartz.support.stats.QuartzExecStatDataMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.FixedTimePeriodMBeanTypeSupport;

import java.util.Date;
import java.util.List;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.annotation.Transactional;

/**
 * getLicenseRestrictions comes from AbstractService. Each method that uses it calls
 * checkFeatureBoolean with the same fixed arguments: Quartz, ExecutionStatistics and true.
 */
public class QuartzExecStatisticsService
        extends AbstractService
        implements IQuartzExecStatisticsService {

    private static final Logger log = LoggerFactory.getLogger( QuartzExecStatisticsService.class );

    /**
     * Transaction timeout for the generate operations: 60 * 60 * 10 = 36000 seconds, that is ten
     * hours, before the transaction times out.
     */
    private static final int GENERATE_OPERATION_TX_TIMEOUT = 60 * 60 * 10;   // in seconds

    /**
     * Name of the single statistics MBean on the remote agent. Every proxy targets it, while the
     * scheduler to work on is passed separately as an operation argument.
     */
    private ObjectName execStatisticsMBeanName;

    /**
     * Connect timeout, handed unchanged to JmxConnection.forRemoteService for every new
     * connection.
     */
    private long jmxConnectTimeout;

    @Transactional( timeout = GENERATE_OPERATION_TX_TIMEOUT )
    @Override
    public void generateJobStatistics( final SchedulerConnection schedulerConnection, final Date maxEndDate ) {
        // The license check comes before the connection is opened. If it rejects the call by
        // throwing, no remote connection is created and nothing needs closing.
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        // A new connection for each call, built from the remote JMX service stored on the
        // scheduler connection. This class keeps no reference to it after the call, so the finally
        // block below is the only place it is closed.
        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            // JMX.newMBeanProxy builds a typed proxy over the MBeanServerConnection, and each
            // proxy method call becomes a remote invoke on execStatisticsMBeanName. Failures such
            // as a missing MBean therefore surface at the operation call below, not here.
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // The scheduler is named by converting its stored object name string with
            // JmxUtils.createObjectName. maxEndDate is passed through unchanged.
            quartzExecStatisticsMBean.generateJobStatistics( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                             maxEndDate );
        }
        finally {
            // Runs whether the remote call succeeds or throws, so the connection is released on
            // every path after it is created.
            jmxConnection.close();
        }
    }

    /**
     * Same sequence as generateJobStatistics, but it invokes the scheduler-wide generate operation
     * on the MBean.
     */
    @Transactional( timeout = GENERATE_OPERATION_TX_TIMEOUT )
    @Override
    public void generateSchedulerStatistics( final SchedulerConnection schedulerConnection, final Date maxEndDate ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            quartzExecStatisticsMBean.generateSchedulerStatistics( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                   maxEndDate );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Same sequence again, invoking the trigger generate operation. The three generate methods
     * differ only in which MBean operation they call.
     */
    @Transactional( timeout = GENERATE_OPERATION_TX_TIMEOUT )
    @Override
    public void generateTriggerStatistics( final SchedulerConnection schedulerConnection, final Date maxEndDate ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            quartzExecStatisticsMBean.generateTriggerStatistics( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                 maxEndDate );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Returns the fixed time periods the remote side reports for one period length, with
     * maxResults passed on as the cap. The connection handling matches the generate methods.
     */
    @Override
    public List<FixedTimePeriod> getAvailableTimePeriods( final SchedulerConnection schedulerConnection,
                                                          final TimePeriodLength timePeriodLength,
                                                          final Integer maxResults ) {

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // The period length crosses JMX as a converter string, and the result comes back as a
            // CompositeData array rather than domain objects. This keeps the MBean signature
            // within JMX open types.
            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getAvailableTimePeriods( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                     TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                     maxResults );

            // The conversion runs inside the try, so the list is fully built before the finally
            // block closes the connection. Java evaluates the return expression first, then runs
            // the finally block.
            return FixedTimePeriodMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Reads the statistics rows for one job, picked by jobGroup and jobName, within the period
     * given by timePeriodLength and periodStartDate.
     */
    @Override
    public List<QuartzExecStatData> getExecStatDataForJob( final SchedulerConnection schedulerConnection,
                                                           final String jobGroup,
                                                           final String jobName,
                                                           final TimePeriodLength timePeriodLength,
                                                           final Date periodStartDate ) {

        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // The argument order must match the MBean operation: scheduler name, job group, job
            // name, period length string, period start. Group and name are both plain strings, so
            // swapping them would still compile but select a different job.
            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getExecStatDataForJob( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                   jobGroup,
                                                                   jobName,
                                                                   TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                   periodStartDate );

            // Each CompositeData entry becomes a QuartzExecStatData. Every query below uses the
            // same converter, so a change to the composite layout affects all of them together.
            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Scheduler-wide variant: the same period arguments, with no job or trigger key.
     */
    @Override
    public List<QuartzExecStatData> getExecStatDataForScheduler( final SchedulerConnection schedulerConnection,
                                                                 final TimePeriodLength timePeriodLength,
                                                                 final Date periodStartDate ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // Only the scheduler name, the period length string and the start date are sent for
            // this query.
            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getExecStatDataForScheduler( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                           TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                           periodStartDate );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Trigger counterpart of getExecStatDataForJob, keyed by triggerGroup and triggerName.
     */
    @Override
    public List<QuartzExecStatData> getExecStatDataForTrigger( final SchedulerConnection schedulerConnection,
                                                               final String triggerGroup,
                                                               final String triggerName,
                                                               final TimePeriodLength timePeriodLength,
                                                               final Date periodStartDate ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // As with the job query, the group comes before the name in the remote call. Both are
            // strings, so the compiler cannot catch a swap.
            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getExecStatDataForTrigger( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                         triggerGroup,
                                                                         triggerName,
                                                                         TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                         periodStartDate );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * First of six ranked queries that share one body and differ only in the MBean operation they
     * call. maxResults is forwarded unchanged, so the ranking and the limit are both applied by
     * the remote MBean.
     */
    @Override
    public List<QuartzExecStatData> getFastestExecutedJobs( final SchedulerConnection schedulerConnection,
                                                            final TimePeriodLength timePeriodLength,
                                                            final Date periodStartDate,
                                                            final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            // After the scheduler name come the period length string, the period start and
            // maxResults, in that order, as in every ranked query.
            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getFastestExecutedJobs( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                      TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                      periodStartDate,
                                                                      maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Trigger version of the fastest ranking, following the same sequence as
     * getFastestExecutedJobs.
     */
    @Override
    public List<QuartzExecStatData> getFastestExecutedTriggers( final SchedulerConnection schedulerConnection,
                                                                final TimePeriodLength timePeriodLength,
                                                                final Date periodStartDate,
                                                                final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getFastestExecutedTriggers( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                          TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                          periodStartDate,
                                                                          maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Forwards to getMostFrequentlyExecutedJobs on the MBean. The ranking itself is produced
     * remotely; this method only checks the license, connects, forwards and converts.
     */
    @Override
    public List<QuartzExecStatData> getMostFrequentlyExecutedJobs( final SchedulerConnection schedulerConnection,
                                                                   final TimePeriodLength timePeriodLength,
                                                                   final Date periodStartDate,
                                                                   final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getMostFrequentlyExecutedJobs( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                             TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                             periodStartDate,
                                                                             maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Trigger counterpart, calling getMostFrequentlyExecutedTriggers remotely with the same four
     * arguments.
     */
    @Override
    public List<QuartzExecStatData> getMostFrequentlyExecutedTriggers( final SchedulerConnection schedulerConnection,
                                                                       final TimePeriodLength timePeriodLength,
                                                                       final Date periodStartDate,
                                                                       final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getMostFrequentlyExecutedTriggers( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                                 TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                                 periodStartDate,
                                                                                 maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Forwards to getSlowestExecutedJobs on the MBean, using the argument order shared by the
     * other ranked queries.
     */
    @Override
    public List<QuartzExecStatData> getSlowestExecutedJobs( final SchedulerConnection schedulerConnection,
                                                            final TimePeriodLength timePeriodLength,
                                                            final Date periodStartDate,
                                                            final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getSlowestExecutedJobs( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                      TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                      periodStartDate,
                                                                      maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            jmxConnection.close();
        }
    }

    /**
     * Last ranked query. Like the others, it opens and closes its own connection, so repeated
     * calls each reconnect.
     */
    @Override
    public List<QuartzExecStatData> getSlowestExecutedTriggers( final SchedulerConnection schedulerConnection,
                                                                final TimePeriodLength timePeriodLength,
                                                                final Date periodStartDate,
                                                                final Integer maxResults ) {
        getLicenseRestrictions().checkFeatureBoolean( "Quartz",
                                                      "ExecutionStatistics",
                                                      true );

        JmxConnection jmxConnection =
                JmxConnection.forRemoteService( schedulerConnection.getRemoteJmxService(), jmxConnectTimeout );

        try {
            QuartzExecStatisticsMBean quartzExecStatisticsMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                     execStatisticsMBeanName,
                                                                                     QuartzExecStatisticsMBean.class );

            CompositeData[] compositeDataArray =
                    quartzExecStatisticsMBean.getSlowestExecutedTriggers( JmxUtils.createObjectName( schedulerConnection.getSchedulerObjectName() ),
                                                                          TimePeriodLengthConverter.INSTANCE.toString( timePeriodLength ),
                                                                          periodStartDate,
                                                                          maxResults );

            return QuartzExecStatDataMBeanTypeSupport.fromCompositeDataArray( compositeDataArray );
        }
        finally {
            // Closing here also covers a failure inside the result conversion, because the
            // conversion runs before this block.
            jmxConnection.close();
        }
    }

    @Required
    public void setExecStatisticsMBeanName( final ObjectName execStatisticsMBeanName ) {
        this.execStatisticsMBeanName = execStatisticsMBeanName;
    }

    @Required
    public void setJmxConnectTimeout( final long jmxConnectTimeout ) {
        this.jmxConnectTimeout = jmxConnectTimeout;
    }
}
