/*
 * Checks the single license-check row: the trial starts within ten minutes of now, and the maximum
 * end date is 60 days later. The abuse check turns true once that end date is in the past. The end
 * date is moved with plain JDBC and written back in a finally block, so later checks see the
 * stored value.
 */
package com.selnotec.dao.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The trial starts when the database is created, may last 60 days, and is abused once the
 * maximum trial end date has passed.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class LicenseCheckDaoTest
{
  @Autowired
  private LicenseCheckDao licenseCheckDao;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void trialStartsAtCreationAndIsAbusedOnlyAfterTheMaximumEndDate()
  {
    TransactionTemplate tx = new TransactionTemplate( transactionManager );

    tx.executeWithoutResult( status -> {
      Calendar start = licenseCheckDao.getTrialStartDate();
      Calendar end = licenseCheckDao.getMaxTrialEndDate();
      assertTrue( System.currentTimeMillis() - start.getTimeInMillis() < TimeUnit.MINUTES.toMillis( 10 ) );
      // Rounding to whole days allows for a one-hour clock shift: 59.96 days rounds to 60.
      assertEquals( 60, Math.round( ( end.getTimeInMillis() - start.getTimeInMillis() ) / (double) TimeUnit.DAYS.toMillis( 1 ) ) );
      assertFalse( licenseCheckDao.isTrialAbusedByUsageLength() );
    } );

    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    Timestamp end = jdbc.queryForObject( "select max_trial_end_date from qd_license_check", Timestamp.class );
    // Sets the end date one second in the past.
    jdbc.update( "update qd_license_check set max_trial_end_date = ?", new Timestamp( System.currentTimeMillis() - 1000 ) );
    try
    {
      tx.executeWithoutResult( status -> assertTrue( licenseCheckDao.isTrialAbusedByUsageLength() ) );
    }
    finally
    {
      // Runs even when the assertion fails, so the saved end date always goes back.
      jdbc.update( "update qd_license_check set max_trial_end_date = ?", end );
    }
  }
}
