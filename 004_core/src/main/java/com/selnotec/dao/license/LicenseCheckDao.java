package com.selnotec.dao.license;

import com.selnotec.dao.AbstractDao;

import java.util.Calendar;
import java.util.Date;

/**
 * The trial dates of the licence check ({@code qd_license_check}): the trial starts when the
 * database is created, and using the installation after the maximum trial end date counts as trial
 * abuse.
 */
public class LicenseCheckDao
  extends AbstractDao
{
  private static final int LICENSE_CHECK_ID = 1;

  /**
   * Returns the date the trial started, or null if none is recorded.
   */
  public Calendar getTrialStartDate()
  {
    return getDate( "select trial_start_date from qd_license_check where license_check_id = :id" );
  }

  /**
   * Returns the last date of trial use that is not abuse, or null if none is recorded.
   */
  public Calendar getMaxTrialEndDate()
  {
    return getDate( "select max_trial_end_date from qd_license_check where license_check_id = :id" );
  }

  /**
   * Returns true if the installation has been used longer than the trial allows: the maximum
   * trial end date has passed.
   */
  public boolean isTrialAbusedByUsageLength()
  {
    Calendar maxTrialEndDate = getMaxTrialEndDate();
    return maxTrialEndDate != null && Calendar.getInstance().after( maxTrialEndDate );
  }

  private Calendar getDate( String sql )
  {
    Date date = (Date) getSession().createNativeQuery( sql )
      .setParameter( "id", LICENSE_CHECK_ID )
      .uniqueResult();

    if ( date == null )
    {
      return null;
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime( date );
    return calendar;
  }
}
