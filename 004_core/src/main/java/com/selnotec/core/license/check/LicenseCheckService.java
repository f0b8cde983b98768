/*
 * Answers license status questions for the application by combining three sources: the license
 * activation service, a DAO holding trial dates, and a list of conflicting installations filled in
 * by a background worker. At startup it decodes an optional trial extension code into a date until
 * which trial abuse is ignored. Then, unless the edition is LITE or a temporary license has
 * already expired, it starts a single daemon thread running LicenseCheckRunnable. That worker
 * calls updateUnderLicensedInstallations after each round, and readers take the read side of a
 * shared lock. The protected getters supply the worker's settings, so all setters must be called
 * before afterPropertiesSet.
 */
package com.selnotec.core.license.check;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.i18n.I18n;
import com.selnotec.common.security.SecurityUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.SymmetricCipher;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.CoreConst;
import com.selnotec.core.license.activation.ILicenseActivationService;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.dao.license.LicenseCheckDao;
import com.selnotec.domain.model.net.licensecheck.UnderLicensedInstallation;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.license.v1_0.domain.LicenseType;
import com.selnotec.license.v1_0.impl.product.selnotec.ProductEdition;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

/**
 * Service that keeps various checks and statistics about SelnoTec's license.
 *
 */

public class LicenseCheckService
        extends AbstractService
        implements ILicenseCheckService, InitializingBean, DisposableBean
{
    private static final Logger log = LoggerFactory.getLogger( LicenseCheckService.class );

    // placeholder AES-256 key (32 bytes)
    private static final byte[] CIPHER_KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Name given to the worker thread created by the executor's thread factory.
     */
    private static final String WORKER_THREAD_NAME = "QD_WEB_LICENSE_CHECK";

    /**
     * Created only when the broadcast check is enabled at startup; destroy() checks it for null.
     */
    private ExecutorService executorService;
    private ILicenseActivationService licenseActivationService;
    private LicenseCheckDao licenseCheckDao;
    /**
     * Guards underLicensedInstallations, which is written by the worker thread and read by request
     * threads.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private MessageSource messageSource;
    private String multicastAddress;
    private int multicastPort;
    /**
     * Milliseconds; it is added to Calendar.MILLISECOND fields and used as the receive window.
     */
    private int multicastReceiveWaitTime;
    private IRandomKeyService randomKeyService;
    /**
     * Passed unchanged to the random key service each time a broadcast key is generated.
     */
    private int randomKeyValidFor;
    /**
     * Set only in afterPropertiesSet from a trial extension code that decodes successfully; it
     * stays null otherwise.
     */
    private Calendar trialAbuseIgnoredTill;
    private String trialExtensionCode;
    /**
     * Replaced as a whole by updateUnderLicensedInstallations; the worker passes a deduplicated,
     * sorted list when it finds conflicts.
     */
    private List<UnderLicensedInstallation> underLicensedInstallations = new ArrayList<UnderLicensedInstallation>();

    /**
     * Decodes the extension code before starting the worker; the worker only reads settings
     * through the protected getters.
     */
    public void afterPropertiesSet()
            throws Exception
    {
        // A blank or null code leaves trialAbuseIgnoredTill null.
        if ( StringUtils.isNotBlank( trialExtensionCode ) )
        {
            try
            {
                SymmetricCipher cipher = SymmetricCipher.createInstance( SymmetricCipherAlgorithm.AES_256 );
                SecretKey cipherKey = SecurityUtils.secretKeyFromBytes( CIPHER_KEY, SymmetricCipherAlgorithm.AES_256 );

                // The code is read as hex, decrypted with AES-256 under the class's fixed key, and
                // then decoded as UTF-8 text.
                String openTrialExtensionCode = new String( cipher.decrypt( StringUtils.fromHexString( trialExtensionCode ), cipherKey ), StandardCharsets.UTF_8 );

                // Only the text after the first colon is used, and it must be an ISO 8601
                // timestamp.
                int i = openTrialExtensionCode.indexOf( ':' );

                if ( i < 0 )
                {
                    // A decrypted code without a colon is logged and ignored, and startup
                    // continues.
                    log.warn( "Invalid format of trial extension code: {}", trialExtensionCode );
                }
                else
                {
                    String trialExtendedTillStr = openTrialExtensionCode.substring( i + 1 );
                    trialAbuseIgnoredTill = DateTimeUtils.date2Calendar( DateTimeUtils.parseTimestampIso8601( trialExtendedTillStr ) );
                }
            }
            catch ( XSecurityException | ParseException ex )
            {
                // Only cipher and parse errors are caught here; any other exception propagates and
                // fails bean initialisation.
                log.warn( "Error processing trial extension code: " + trialExtensionCode, ex );
            }
        }

        if ( isBroadcastCheckEnabled() )
        {
            // A single-thread executor runs exactly one worker.
            executorService = Executors.newSingleThreadExecutor(
                    new ThreadFactory()
                    {
                        public Thread newThread( Runnable r )
                        {
                            Thread thread = new Thread( CoreConst.THREAD_GROUP, r );

                            thread.setName( WORKER_THREAD_NAME );
                            // The daemon flag keeps the worker from holding the JVM open at
                            // shutdown.
                            thread.setDaemon( true );
                            thread.setContextClassLoader( LicenseCheckService.class.getClassLoader() );

                            return thread;
                        }
                    }
            );

            // The runnable's constructor may throw IOException from opening the multicaster, and
            // that exception propagates out of this method.
            executorService.execute( new LicenseCheckRunnable( this ) );
        }
    }

    public void destroy()
    {
        if ( executorService != null )
        {
            // Interrupts the worker, which sees the flag at the top of its next round and closes
            // its multicaster.
            executorService.shutdownNow();

            try
            {
                executorService.awaitTermination( 10, TimeUnit.SECONDS );
            }
            catch ( InterruptedException ex )
            {
                // Restores the interrupt flag when the wait for termination is itself interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    public String getLicenseCancelledMessage( Locale locale )
    {
        return licenseActivationService.getLicenseCancelledMessage( locale );
    }

    public Integer getMaxTrialTimeInDays()
    {
        // Both dates come from the DAO; if either is missing, the result is 0.
        Calendar trialStartDate = licenseCheckDao.getTrialStartDate();
        Calendar trialEndDate = licenseCheckDao.getMaxTrialEndDate();

        if ( trialStartDate == null || trialEndDate == null )
        {
            return 0;
        }

        if ( trialAbuseIgnoredTill != null )
        {
            // the trial abuse prevention has been extended
            // and treat the extension date as the "last valid usage date"
            //
            trialEndDate = trialAbuseIgnoredTill;
        }

        // The day count runs from the trial start to either the recorded maximum end date or, when
        // set, the extension date.
        return DateTimeUtils.diffDays( trialStartDate, trialEndDate );
    }

    public Calendar getTrialAbuseIgnoredTill()
    {
        return trialAbuseIgnoredTill;
    }

    public String getTrialAbusedMessage( Locale locale )
    {
        // Formats the message from the day count and the support email address, without checking
        // isTrialAbused.
        return messageSource.getMessage(
            LicenseCheckService.class.getName() + ".trialAbusedText",
            new Object[] { getMaxTrialTimeInDays(), messageSource.getMessage( "email.support", null, locale ) },
            locale
        );
    }

    public String getTrialExpiredMessage( Locale locale )
    {
        License license = getLicense();

        // Only TEMPORARY licenses produce a message; all other types fall through to null.
        if ( license.getType() == LicenseType.TEMPORARY )
        {
            Calendar now = Calendar.getInstance();
            Calendar licenseExpiryDate = license.getExpiryDate();

            I18n i18n = new I18n( locale );
            String expiryDateFormatted = i18n.formatDate( licenseExpiryDate.getTime(), I18n.DateTimeStyle.LONG );

            // The sign picks the message: 0 means the license expires today, a positive value is
            // days remaining, and a negative value is days past expiry. These three branches cover
            // every int, so a temporary license always gets a message.
            int diffDays = DateTimeUtils.diffDays( now, licenseExpiryDate );

            if ( diffDays == 0 )
            {
                return messageSource.getMessage(
                    LicenseCheckService.class.getName() + ".licenseExpiredTodayText",
                    new Object[] { expiryDateFormatted, diffDays },
                    locale
                );
            }
            else if ( diffDays > 0 )
            {
                return messageSource.getMessage(
                    LicenseCheckService.class.getName() + ".licenseExpiresInDaysText",
                    new Object[] { expiryDateFormatted, diffDays },
                    locale
                );
            }
            else if ( diffDays < 0 )
            {
                // The count is negated so the days-ago message receives a positive number.
                return messageSource.getMessage(
                    LicenseCheckService.class.getName() + ".licenseExpiredDaysAgoText",
                    new Object[] { expiryDateFormatted, -diffDays },
                    locale
                );
            }
        }

        return null;
    }

    public String getUnderLicensedMessage( Locale locale )
    {
        // The read lock is held while the whole message is built, so the list cannot be replaced
        // partway through.
        Lock readLock = lock.readLock();
        readLock.lock();

        try
        {
            // Conflicts found by the broadcast check take precedence; the activation service's
            // message is used only when the list is empty.
            if ( isUnderLicensedAccordingToBroadcast() )
            {
                if ( underLicensedInstallations.isEmpty() )
                {
                    return null;
                }

                // This row describes the local installation, with its serial number, host name, IP
                // address and PID, as text.
                String thisInstallationRow = messageSource.getMessage(
                    LicenseCheckService.class.getName() + ".thisInstallationRowText",
                    new Object[] { getLicense().getSerialNumber(), CommonUtils.getLocalHostName(), CommonUtils.getLocalHostIpAddress(), CommonUtils.getJvmPid().toString() },
                    locale
                );

                StringBuilder offendingInstallationsRows = new StringBuilder();

                // Each row is followed by CommonConst.NL, and the rows keep the list's order.
                for ( UnderLicensedInstallation installation : underLicensedInstallations )
                {
                    offendingInstallationsRows.
                        append(
                            messageSource.getMessage(
                                LicenseCheckService.class.getName() + ".otherInstallationRowText",
                                new Object[] { installation.getSerialNumber(), installation.getHostName(), installation.getHostIpAddress(), installation.getJvmPid().toString() },
                                locale
                            )
                        ).append( CommonConst.NL );
                }

                return messageSource.getMessage(
                    LicenseCheckService.class.getName() + ".underLicensedText",
                    new Object[] { getLicense().getSerialNumber(), messageSource.getMessage( "email.support", null, locale ), thisInstallationRow, offendingInstallationsRows.toString() },
                    locale
                );
            }
            else
            {
                if ( isUnderLicensedAccordingToActivation() )
                {
                    return licenseActivationService.getUnderLicensedMessage( locale );
                }
            }
        }
        finally
        {
            readLock.unlock();
        }

        return null;
    }

    public boolean isLicenseCancelled()
    {
        return licenseActivationService.isLicenseCancelled();
    }

    public boolean isTrialAbused()
    {
        // An extension date in the future suppresses the check; once that date has passed, the
        // DAO's usage-length check decides.
        if ( trialAbuseIgnoredTill != null )
        {
            Calendar now = Calendar.getInstance();

            if ( now.before( trialAbuseIgnoredTill ) )
            {
                // the trial abuse prevention has been extended until a particular date
                // and that date hasn't been reached yet
                //
                return false;
            }
        }

        return licenseCheckDao.isTrialAbusedByUsageLength();
    }

    public boolean isTrialExpired()
    {
        License license = getLicense();

        if ( license.getType() == LicenseType.TEMPORARY )
        {
            Calendar now = Calendar.getInstance();
            Calendar licenseExpiryDate = license.getExpiryDate();

            int diffDays = DateTimeUtils.diffDays( now, licenseExpiryDate );

            // A count of 0 or less counts as expired, so a temporary license is already expired on
            // its expiry day.
            return diffDays <= 0;
        }

        return false;
    }

    public boolean isUnderLicensed()
    {
        // True if either the broadcast conflict list is non-empty or the activation service
        // reports under-licensing.
        return isUnderLicensedAccordingToBroadcast() || isUnderLicensedAccordingToActivation();
    }

    @Required
    public void setLicenseActivationService( ILicenseActivationService licenseActivationService )
    {
        this.licenseActivationService = licenseActivationService;
    }

    @Required
    public void setLicenseCheckDao( LicenseCheckDao licenseCheckDao )
    {
        this.licenseCheckDao = licenseCheckDao;
    }

    @Required
    public void setMessageSource( MessageSource messageSource )
    {
        this.messageSource = messageSource;
    }

    @Required
    public void setTrialExtensionCode( String trialExtensionCode )
    {
        this.trialExtensionCode = trialExtensionCode;
    }

    protected String getLicenseSerialNumber()
    {
        // Read from the license on each call; the worker calls this once, in its constructor.
        return getLicense().getSerialNumber();
    }

    protected String getMulticastAddress()
    {
        return multicastAddress;
    }

    @Required
    public void setMulticastAddress( String multicastAddress )
    {
        this.multicastAddress = multicastAddress;
    }

    protected int getMulticastPort()
    {
        return multicastPort;
    }

    @Required
    public void setMulticastPort( int multicastPort )
    {
        this.multicastPort = multicastPort;
    }

    protected int getMulticastReceiveWaitTime()
    {
        return multicastReceiveWaitTime;
    }

    @Required
    public void setMulticastReceiveWaitTime( int multicastReceiveWaitTime )
    {
        this.multicastReceiveWaitTime = multicastReceiveWaitTime;
    }

    protected IRandomKeyService getRandomKeyService()
    {
        return randomKeyService;
    }

    @Required
    public void setRandomKeyService( IRandomKeyService randomKeyService )
    {
        this.randomKeyService = randomKeyService;
    }

    protected int getRandomKeyValidFor()
    {
        return randomKeyValidFor;
    }

    @Required
    public void setRandomKeyValidFor( int randomKeyValidFor )
    {
        this.randomKeyValidFor = randomKeyValidFor;
    }

    /**
     * Called at startup and by the worker every round, so its result can change while the
     * application runs.
     */
    protected boolean isBroadcastCheckEnabled()
    {
        // the broadcast check is not enabled for the LITE edition

        boolean broadcastCheckEnabled = true;

        ILicensedProductFeatures licensedProductFeatures = getLicensedProductFeatures();

        if ( ProductEdition.LITE.getValue().equals( licensedProductFeatures.getProductEdition() ) )
        {
            broadcastCheckEnabled = false;
        }
        else
        {
            License license = getLicense();

            if ( license.getType().equals( LicenseType.TEMPORARY ) )
            {
                // the broadcast check does not have to be run for expired license

                Calendar expiryDate = license.getExpiryDate();
                // Today is trimmed to the day in the expiry date's time zone, so the check stays
                // enabled until the start of today is after the expiry date.
                Calendar today = DateTimeUtils.trimToDay( Calendar.getInstance( expiryDate.getTimeZone() ) );

                if ( today.after( expiryDate ) )
                {
                    // the license has expired
                    broadcastCheckEnabled = false;
                }
            }
        }

        return broadcastCheckEnabled;
    }

    /**
     * Called by the worker thread after each round that received packets.
     */
    protected void updateUnderLicensedInstallations( List<UnderLicensedInstallation> underLicensedInstallations )
    {
        Lock writeLock = lock.writeLock();
        writeLock.lock();

        try
        {
            // The elements are copied into the service's own list under the write lock, so later
            // changes to the caller's list are not seen by readers.
            this.underLicensedInstallations.clear();
            this.underLicensedInstallations.addAll( underLicensedInstallations );
        }
        finally
        {
            writeLock.unlock();
        }
    }

    private boolean isUnderLicensedAccordingToActivation()
    {
        return licenseActivationService.isUnderLicensed();
    }

    private boolean isUnderLicensedAccordingToBroadcast()
    {
        // Takes the read lock again; this is also called while getUnderLicensedMessage already
        // holds it on the same thread.
        Lock readLock = lock.readLock();
        readLock.lock();

        try
        {
            return !underLicensedInstallations.isEmpty();
        }
        finally
        {
            readLock.unlock();
        }
    }
}
