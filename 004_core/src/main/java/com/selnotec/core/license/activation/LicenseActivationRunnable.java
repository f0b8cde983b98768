/*
 * Background loop that runs one license activation per cycle while the service reports activation
 * enabled, sleeping a random 30 to 40 minutes between attempts. It ends when activation is
 * reported disabled or when the thread is interrupted, which is what happens when the owning
 * service shuts its executor down.
 */
package com.selnotec.core.license.activation;

import com.selnotec.common.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LicenseActivationRunnable
  implements Runnable
{
    private static final Logger log  = LoggerFactory.getLogger( LicenseActivationRunnable.class );

    /**
     * Bounds in minutes passed to CommonUtils.getRandomIntegerInRange, so activation calls are
     * spread out rather than made on a fixed period.
     */
    private static final int MAX_WAIT_TIME = 40;
    private static final int MIN_WAIT_TIME = 30;

    private LicenseActivationService licenseActivationService;

    protected LicenseActivationRunnable( LicenseActivationService licenseActivationService )
    {
        this.licenseActivationService = licenseActivationService;
    }

    @Override
    public void run()
    {
        log.debug( "Worker thread: {}/{} has been started.",
            Thread.currentThread().getThreadGroup().getName(),
            Thread.currentThread().getName() );

        while ( !Thread.currentThread().isInterrupted() )
        {
            try
            {
                if ( licenseActivationService.isActivationEnabled() )
                {
                    // Any exception from activate, including its wrapped ServiceException, is only
                    // logged at debug level, so a failed attempt never ends the loop and the wait
                    // below still follows.
                    try
                    {
                        licenseActivationService.activate();
                    }
                    catch ( Exception e )
                    {
                        log.debug( "Error sending or processing license activation request. Error: {}",
                            CommonUtils.getRootCause( e ).getMessage() );
                    }

                    randomWait();
                }
                else
                {
                    log.debug( "License activation has been disabled. About to terminate this worker thread." );
                    break;
                }
            }
            catch ( InterruptedException e )
            {
                // Thread.sleep clears the interrupt flag when it throws; setting the flag again
                // lets the while condition see it and end the loop.
                Thread.currentThread().interrupt();
            }
        }

        log.debug( "Worker thread: {}/{} has been terminated.",
            Thread.currentThread().getThreadGroup().getName(),
            Thread.currentThread().getName() );
    }

    private void randomWait()
      throws InterruptedException
    {
        int randomMinutesWait = CommonUtils.getRandomIntegerInRange( MIN_WAIT_TIME, MAX_WAIT_TIME );

        // For example, a pick of 35 minutes becomes 35 * 60000 = 2,100,000 ms; the long literal
        // makes the product long arithmetic.
        log.debug( "Sleeping for: {} minutes.", randomMinutesWait );
        // minutes to milliseconds
        Thread.sleep( randomMinutesWait * 60000L );
    }
}
