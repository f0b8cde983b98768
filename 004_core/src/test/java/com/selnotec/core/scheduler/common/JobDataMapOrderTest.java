package com.selnotec.core.scheduler.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The order of the job data maps that the scheduler services return: by entry name, descending
 * (as the service documents it), entries without a name last.
 */
class JobDataMapOrderTest
{
  @Test
  void entriesComeInDescendingNameOrder()
  {
    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    for ( String name : new String[] { "b", null, "c", "a" } )
    {
      jobDataMap.getEntry().add( new QuartzJobDataMapEntry().withName( name ).withValue( "v" ) );
    }
    new CommonSchedulerService().sortJobDataMap( jobDataMap );
    assertEquals( Arrays.asList( "c", "b", "a", null ), jobDataMap.getEntry().stream().map( QuartzJobDataMapEntry::getName )
                                                                  .collect( Collectors.toList() ) );
  }
}
