/*
 * Converts the agent's domain trigger models into Quartz 2 trigger implementations, the reverse of
 * Quartz2DomainTriggerConverter. convertTrigger picks the simple, cron or calendar-interval path
 * from the domain subtype. Each path creates a fresh Quartz Impl object and lets
 * populateCommonTriggerAttributes copy the name, groups, calendar, start and end times, priority,
 * misfire instruction and job data. It then sets the fields specific to its own trigger type.
 * Previous, next and final fire times are not set in this direction.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_0_x.jmx;

import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.TimeZone;

import org.quartz.DateBuilder;
import org.quartz.JobDataMap;
import org.quartz.Trigger;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CalendarIntervalTriggerImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

class Domain2QuartzTriggerConverter
{
  private static final Logger log = LoggerFactory.getLogger( Domain2QuartzTriggerConverter.class );

  private Version schedulerVersion;


  protected Domain2QuartzTriggerConverter( Version schedulerVersion )
  {
    this.schedulerVersion = schedulerVersion;
  }


  /**
   * The caller chooses Q, and it must match the Quartz type produced for the given subtype
   * (SimpleTrigger, CronTrigger or CalendarIntervalTrigger) because the cast is unchecked. Any
   * other domain subtype, or null, fails every instanceof test and ends in the RuntimeException.
   */
  public <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends Trigger> Q convertTrigger( T trigger ) throws
      Exception
  {
    if ( trigger instanceof QuartzSimpleTrigger )
    {
      return ( Q ) convertSimpleTrigger( ( QuartzSimpleTrigger ) trigger );
    }
    else if ( trigger instanceof QuartzCronTrigger )
    {
      return ( Q ) convertCronTrigger( ( QuartzCronTrigger ) trigger );
    }
    else if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      return ( Q ) convertCalendarIntervalTrigger( ( QuartzCalendarIntervalTrigger ) trigger );
    }
    else
    {
      throw new RuntimeException( "Unexpected domain trigger type: " + trigger );
    }
  }


  private org.quartz.SimpleTrigger convertSimpleTrigger( QuartzSimpleTrigger trigger ) throws Exception
  {
    SimpleTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new SimpleTriggerImpl(), trigger );
    quartzTrigger.setRepeatCount( trigger.getRepeatCount() );
    // Both values are copied unchanged. Quartz reads the repeat interval in milliseconds, and the
    // repeat count excludes the first firing, so a count of 2 means three firings in all.
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );

    return quartzTrigger;
  }


  private org.quartz.CronTrigger convertCronTrigger( QuartzCronTrigger trigger ) throws Exception
  {
    CronTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CronTriggerImpl(), trigger );
    // setCronExpression parses the expression and throws ParseException when it is invalid, which
    // is why this method and convertTrigger declare Exception.
    quartzTrigger.setCronExpression( trigger.getCronExpression() );
    quartzTrigger.setTimeZone( convertTimeZone( trigger.getTimeZone() ) );

    return quartzTrigger;
  }


  private org.quartz.CalendarIntervalTrigger convertCalendarIntervalTrigger( QuartzCalendarIntervalTrigger trigger )
  {
    CalendarIntervalTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CalendarIntervalTriggerImpl(), trigger );

    quartzTrigger.setRepeatIntervalUnit( convertIntervalUnit( trigger.getRepeatIntervalUnit() ) );
    // The interval is counted in the unit set just above. For example, unit MONTH with interval 2
    // fires every second month.
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );

    return quartzTrigger;
  }


  /**
   * The domain model stores groups as objects while Quartz takes plain names, so the trigger's
   * group and job group must be non-null. The calendar is passed by id only, and start and end
   * times are converted from Calendar to Date.
   */
  private <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends AbstractTrigger<?>> Q populateCommonTriggerAttributes( Q quartzTrigger, T trigger )
  {
    quartzTrigger.setName( trigger.getName() );
    quartzTrigger.setGroup( trigger.getGroup().getName() );
    quartzTrigger.setJobName( trigger.getJobName() );
    quartzTrigger.setJobGroup( trigger.getJobGroup().getName() );
    quartzTrigger.setCalendarName( convertCalendar( trigger.getCalendar() ) );
    quartzTrigger.setDescription( trigger.getDescription() );
    quartzTrigger.setPriority( trigger.getPriority() );
    quartzTrigger.setMisfireInstruction( trigger.getMisfireInstruction() );
    quartzTrigger.setStartTime( DateTimeUtils.calendar2Date( trigger.getStartTime() ) );
    quartzTrigger.setEndTime( DateTimeUtils.calendar2Date( trigger.getEndTime() ) );
    quartzTrigger.setJobDataMap( convertJobDataMap( trigger.getJobDataMap() ) );

    return quartzTrigger;
  }


  private DateBuilder.IntervalUnit convertIntervalUnit( RepeatIntervalUnit intervalUnit )
  {
    // Maps enum constants by name, for example DAY to DateBuilder.IntervalUnit.DAY. A name that
    // Quartz's enum lacks makes valueOf throw IllegalArgumentException.
    return intervalUnit == null ? null : DateBuilder.IntervalUnit.valueOf( intervalUnit.name() );
  }


  /**
   * Each entry's name and value are put in unchanged. If a name repeats, the later entry replaces
   * the earlier one because JobDataMap is a map. A null map gives null.
   */
  private JobDataMap convertJobDataMap( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap jobDataMap )
  {
    if ( jobDataMap == null )
    {
      return null;
    }

    JobDataMap quartzJobDataMap = new JobDataMap();
    for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() )
    {
      quartzJobDataMap.put( entry.getName(), entry.getValue() );
    }

    return quartzJobDataMap;
  }


  private String convertCalendar( QuartzCalendar calendar )
  {
    if ( calendar == null )
    {
      return null;
    }

    return calendar.getId();
  }


  /**
   * The zone is looked up by id with java.util.TimeZone.getTimeZone, which returns GMT for an id
   * it does not recognise.
   */
  private TimeZone convertTimeZone( com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone timeZone )
  {
    if ( timeZone == null )
    {
      return null;
    }

    return TimeZone.getTimeZone( timeZone.getId() );
  }
}
