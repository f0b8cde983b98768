/*
 * Tests LicenseRestrictions with TestLicensedProductFeatures limits on plain lists of Quartz jobs
 * and triggers. The lists are changed in place, and the result is checked to be sorted by group
 * and name, whatever order the input had.
 */
package com.selnotec.core.license.v1_0;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The licence limits on the jobs of a scheduler and the triggers of a job: the first ones by
 * group and name stay, whatever order they come in.
 */
class LicenseRestrictionsTest
{
  /**
   * The same limit serves as the number of jobs per scheduler and triggers per job.
   */
  private static LicenseRestrictions limitedTo( int limit )
  {
    LicenseRestrictions restrictions = new LicenseRestrictions();
    restrictions.setLicensedProductFeatures( new TestLicensedProductFeatures( limit ) );
    return restrictions;
  }

  private static QuartzJobDetail job( String group, String name )
  {
    return new QuartzJobDetail().withName( name ).withGroup( new QuartzJobGroup().withName( group ) );
  }

  private static QuartzTrigger trigger( String jobName, String group, String name )
  {
    // Every trigger points to job group "jobs", so only the job name tells their jobs apart.
    return new QuartzCronTrigger().withName( name ).withGroup( new QuartzTriggerGroup().withName( group ) ).withJobName( jobName )
                                  .withJobGroup( new QuartzJobGroup().withName( "jobs" ) );
  }

  @Test
  void theFirstJobsByGroupAndNameStay()
  {
    // Sorted by group then name: a.b, a.z, b.a. A limit of 2 drops b.a and leaves the list in that
    // order.
    List<QuartzJobDetail> jobs = new ArrayList<>( List.of( job( "b", "a" ), job( "a", "z" ), job( "a", "b" ) ) );
    limitedTo( 2 ).applyLicenseMaxJobsPerScheduler( jobs );
    assertEquals( List.of( "a.b", "a.z" ), jobs.stream().map( j -> j.getGroup().getName() + "." + j.getName() ).collect( Collectors.toList() ) );
    // A limit of 0 empties the list.
    limitedTo( 0 ).applyLicenseMaxJobsPerScheduler( jobs );
    assertEquals( List.of(), jobs );
  }

  @Test
  void eachJobKeepsItsFirstTriggersByGroupAndName()
  {
    // Per job: x has a.9, g.1, g.3 and keeps a.9 and g.1; y keeps both of its triggers; z keeps
    // its only one.
    List<QuartzTrigger> triggers = new ArrayList<>( List.of( trigger( "x", "g", "3" ), trigger( "y", "g", "1" ), trigger( "x", "g", "1" ),
                                                             trigger( "x", "a", "9" ), trigger( "y", "g", "2" ), trigger( "z", "g", "1" ) ) );
    limitedTo( 2 ).applyLicenseMaxTriggersPerJob( triggers );
    assertEquals( List.of( "x:a.9", "x:g.1", "y:g.1", "y:g.2", "z:g.1" ),
                  triggers.stream().map( t -> t.getJobName() + ":" + t.getGroup().getName() + "." + t.getName() ).collect( Collectors.toList() ) );
  }
}
