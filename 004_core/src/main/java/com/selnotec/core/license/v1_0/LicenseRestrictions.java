package com.selnotec.core.license.v1_0;

import com.selnotec.common.CommonUtils;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Helper class for applying SelnoTec license-imposed feature constraints.
 */
public class LicenseRestrictions
{
  /**
   * A logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( LicenseRestrictions.class );

  /**
   * Injected through the required setter. Every restriction method dereferences it, so the bean
   * cannot be used before injection.
   */
  private ILicensedProductFeatures licensedProductFeatures;


  /**
   * Applies the maximum jobs per scheduler license feature limit to the provided list of jobs.
   * This method modifies the job list in-place.
   *
   * @param jobDetails a list of jobs to apply the limit to.
   */
  public void applyLicenseMaxJobsPerScheduler( List<QuartzJobDetail> jobDetails )
  {
    // we sort jobs by group-name and job-name to make sure the constraint
    // is applied to a deterministically ordered list of jobs
    Collections.sort( jobDetails, new Comparator<QuartzJobDetail>()
    {
      // Orders jobs by group name and then job name, using US locale rules. The same set of jobs
      // therefore always keeps the same survivors, whatever order they arrive in.
      @Override
      public int compare( QuartzJobDetail j1, QuartzJobDetail j2 )
      {
        return CommonUtils.safeCompare( new String[] { j1.getGroup().getName(), j1.getName() },
                                        new String[] { j2.getGroup().getName(), j2.getName() },
                                        Locale.US
        );
      }
    } );

    int maxJobsPerScheduler = licensedProductFeatures.getFeatureValueInteger( "Quartz", "MaxJobsPerScheduler" );

    // The guard skips building the varargs array and boxing the limit when debug logging is off.
    if ( log.isDebugEnabled() )
    {
      log.debug( "Applying {} > {} license feature constraint value {} to job list of size: {}",
                 "Quartz",
                 "MaxJobsPerScheduler",
                 maxJobsPerScheduler,
                 jobDetails.size()
      );
    }

    // Keeps only the first maxJobsPerScheduler jobs in sorted order. For example, with a limit of
    // 3 and 5 jobs, the 4th and 5th are removed. A limit of 0 or less removes every job. The list
    // must support Iterator.remove.
    int jobDetailCount = 0;
    for ( Iterator<QuartzJobDetail> jobDetailIter = jobDetails.iterator(); jobDetailIter.hasNext(); )
    {
      jobDetailIter.next();

      if ( ++jobDetailCount > maxJobsPerScheduler )
        jobDetailIter.remove();
    }
  }

  /**
   * Applies the maximum triggers per job license feature limit to the provided list of triggers.
   * This method modifies the provided list in-place.
   *
   * @param triggers a list of triggers to apply the limit to.
   * @param <T>      the type of trigger.
   */
  public <T extends QuartzTrigger> void applyLicenseMaxTriggersPerJob( List<T> triggers )
  {
    // we sort triggers by job-group-name, job-name, group-name and name to make sure the constraint
    // is applied to a deterministically ordered list of triggers
    Collections.sort( triggers, new Comparator<QuartzTrigger>()
    {
      // Job group and job name come first so that all triggers of one job sit next to each other.
      // The trigger loop below relies on this.
      @Override
      public int compare( QuartzTrigger t1, QuartzTrigger t2 )
      {
        return CommonUtils.safeCompare( new String[] { t1.getJobGroup().getName(), t1.getJobName(), t1.getGroup().getName(), t1.getName() },
                                        new String[] { t2.getJobGroup().getName(), t2.getJobName(), t2.getGroup().getName(), t2.getName() },
                                        Locale.US
        );
      }
    } );

    int maxTriggersPerJob = licensedProductFeatures.getFeatureValueInteger( "Quartz", "MaxTriggersPerJob" );

    if ( log.isDebugEnabled() )
    {
      log.debug( "Applying {} > {} license feature constraint value {} to trigger list of size: {}",
                 "Quartz",
                 "MaxTriggersPerJob",
                 maxTriggersPerJob,
                 triggers.size()
      );
    }

    // Survivors are collected separately and then copied back into the caller's list, so the list
    // must support clear and addAll.
    List<T> result = new ArrayList<>( triggers.size() );

    String lastJobKey = null;
    int lastTriggersPerJob = 0;
    for ( T trigger : triggers )
    {
      // Because triggers are sorted by job first, a change in this key means a new job starts. A
      // single running counter per job is therefore enough.
      String jobKey = trigger.getJobGroup().getName() + '-' + trigger.getJobName();

      if ( !jobKey.equals( lastJobKey ) )
      {
        lastJobKey = jobKey;
        lastTriggersPerJob = 0;
      }

      // Keeps the first maxTriggersPerJob triggers of each job. For example, with a limit of 2,
      // job A with 3 triggers and job B with 1 trigger keep A's first two and B's one, leaving 3
      // in total.
      if ( lastTriggersPerJob < maxTriggersPerJob )
      {
        result.add( trigger );
        lastTriggersPerJob++;
      }
    }

    triggers.clear();
    triggers.addAll( result );
  }

  /**
   * If the specified feature belongs to the feature set and is not of a boolean type a {@code ClassCastException}
   * is thrown. If the specified boolean feature exists in the license, its value must match the {@code requestedValue}.
   * If the boolean feature does not exist in the license, no exception is thrown.
   *
   * @param featureSetId   feature set ID; must not be {@code null}.
   * @param featureId      feature ID; must not be {@code null}.
   * @param requestedValue requested value.
   *
   * @throws LicenseRestrictionException if the feature exists in the license and is of a boolean type, but its value
   *                                     does not match the requested value.
   * @throws ClassCastException          if the specified feature exists in the feature set and is not of a boolean type.
   */
  public void checkFeatureBoolean( String featureSetId, String featureId, boolean requestedValue )
  {
    licensedProductFeatures.checkFeatureBoolean( featureSetId, featureId, requestedValue );
  }

  /**
   * If the specified feature exists, its value is returned. The returned value may be {@code null} if the field is defined, but
   * its value is {@code null}. If the specified feature does not exist or is not of a boolean type, {@code null}
   * is returned.
   *
   * @param featureSetId feature set ID; must not be {@code null}.
   * @param featureId    feature ID; must not be {@code null}.
   *
   * @return feature value; can be {@code null} if the field is defined, but its value is {@code null}.
   */
  public Boolean getFeatureBoolean( String featureSetId, String featureId )
  {
    return licensedProductFeatures.getFeatureValueBoolean( featureSetId, featureId );
  }

  /**
   * Sets the interface which describes the product features licensed.
   *
   * @param licensedProductFeatures a licensed product features interface.
   */
  @Required
  public void setLicensedProductFeatures( ILicensedProductFeatures licensedProductFeatures )
  {
    this.licensedProductFeatures = licensedProductFeatures;
  }
}
