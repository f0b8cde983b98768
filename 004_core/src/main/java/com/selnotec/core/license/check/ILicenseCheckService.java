package com.selnotec.core.license.check;

import com.selnotec.core.IService;

import java.util.Calendar;
import java.util.Locale;

/**
 * Service that keeps various checks and statistics about SelnoTec's license.
 *
 */

public interface ILicenseCheckService
        extends IService
{
    /**
     * Returns the localized license cancelled message if the license has been cancelled; otherwise returns null.
     *
     * @param locale locale to provide the returned message in
     * @return localized license cancelled message if the license has been cancelled;
     *         otherwise returns null
     */
    String getLicenseCancelledMessage( Locale locale );

    /**
     * Returns the maximum number of days after which a trial product usage is considered abused.
     *
     * @return returns the maximum number of days after which a trial product usage is considered abused
     */
    Integer getMaxTrialTimeInDays();

    /**
     * If the product's trial usage has been extended then this method returns the date until the trial extension is valid;
     * otherwise this method returns null.
     *
     * @return if the product's trial usage has been extended then this method returns the date
     *         until the trial extension is valid; otherwise this method returns null
     */
    Calendar getTrialAbuseIgnoredTill();

    /**
     * Returns the trial abused message if it has been detected that the license is used more than the allowed maximum number of days;
     * otherwise returns null.
     *
     * @param locale locale to provide the returned message in
     * @return returns the trial abused message if it has been detected that the license is used more than the allowed maximum number of days;
     *         otherwise returns null
     */
    String getTrialAbusedMessage( Locale locale );

    /**
     * Returns the trial expired message; if the product has not been detected to be trial expired
     * then this method returns null.
     *
     * @param locale locale to provide the returned message in
     * @return the trial expired message; if the product has not been detected to be trial expired,
     *         this method returns null.
     */
    String getTrialExpiredMessage( Locale locale );

    /**
     * Returns the under-licensed message if this or any other installation of the same license has been detected
     * to be running at the same time.
     *
     * @param locale locale to provide the returned message in
     * @return the under-licensed message if this or any other installation of the same license has been detected
     *         to be running at the same time
     */
    String getUnderLicensedMessage( Locale locale );

    /**
     * Returns true if the application's license has been cancelled; otherwise returns false.
     *
     * @return true if the application's license has been cancelled; otherwise returns false.
     */
    boolean isLicenseCancelled();

    /**
     * Returns true if the product is trial and has been detected to be used more than the maximum trial usage
     * length in days; otherwise returns false.
     *
     * @return true if the product is trial and has been detected to be used more than the maximum trial usage
     *         length in days; otherwise returns false
     */
    boolean isTrialAbused();

    /**
     * Returns true if the product is trial and has expired; otherwise returns false.
     *
     * @return true if the product is trial and has expired; otherwise returns false
     */
    boolean isTrialExpired();

    /**
     * Returns true if this or any other installation of the same license has been detected to be running
     * at the same time; otherwise returns false.
     *
     * @return true if this or any other installation of the same license has been detected to be running
     *         at the same time; otherwise returns false
     */
    boolean isUnderLicensed();
}
