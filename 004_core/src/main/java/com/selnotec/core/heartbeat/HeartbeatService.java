/*
 * Builds the list of lock commands for the GUI from the license state reported by the injected
 * license check service and from the current license. Four checks run in a fixed order and each
 * adds at most one command, so the list may be empty or may hold several commands in check order.
 * Notification messages are never produced, because that method returns a new empty list.
 */
package com.selnotec.core.heartbeat;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.i18n.I18n;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.license.check.ILicenseCheckService;
import com.selnotec.domain.model.common.NameStringValuePair;
import com.selnotec.domain.model.gui.ControlCommand;
import com.selnotec.domain.model.gui.ControlCommandType;
import com.selnotec.domain.model.gui.NotificationMessage;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.license.v1_0.domain.LicenseType;
import com.selnotec.license.v1_0.impl.product.selnotec.ProductEdition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class HeartbeatService extends AbstractService implements IHeartbeatService
{
  private static final Logger log = LoggerFactory.getLogger ( HeartbeatService.class );


  private ILicenseCheckService licenseCheckService;


  /**
   * Every command carries a message parameter. The expiry command also carries the expiry date,
   * both in ISO 8601 form and as a long, locale-formatted date.
   */
  public List<ControlCommand> getControlCommands ( Long userId, Locale locale )
  {
    List<ControlCommand> commands = new ArrayList<> ();

    Calendar.getInstance ();

    I18n i18n = new I18n ( locale );

    // The license is fetched once, and checks 2 and 4 use it to test for a temporary license.
    License license = getLicense ();

    // 1. Check if user has cancelled the license agreement
    if ( licenseCheckService.isLicenseCancelled () )
    {
      String messageText = licenseCheckService.getLicenseCancelledMessage ( locale );
      // A blank message suppresses the command, so a cancelled license with no message text
      // produces no lock.
      if ( StringUtils.isNotBlank ( messageText ) )
      {
        commands.add (
            new ControlCommand ()
                .withType ( ControlCommandType.LOCK_LICENSE_CANCELLED )
                .withParam (
                    new NameStringValuePair ()
                        .withName ( "message" )
                        .withValue ( messageText ) ) );
      }
    }

    // 2. Check if trial license has expired
    if ( license.getType () == LicenseType.TEMPORARY && licenseCheckService.isTrialExpired () )
    {
      // Unlike the other checks, this one adds its command even when the message text is blank,
      // and it reads the expiry date from the license rather than from the check service.
      String messageText = licenseCheckService.getTrialExpiredMessage ( locale );
      Calendar licenseExpiryDate = license.getExpiryDate ();

      commands.add (
          new ControlCommand ()
              .withType ( ControlCommandType.LOCK_LICENSE_EXPIRED )
              .withParam (
                  new NameStringValuePair ()
                      .withName ( "message" )
                      .withValue ( messageText ) )
              .withParam (
                  new NameStringValuePair ()
                      .withName ( "expiryDate" )
                      .withValue ( DateTimeUtils.formatTimestampIso8601 (
                          licenseExpiryDate.getTimeInMillis (),
                          licenseExpiryDate.getTimeZone (),
                          true ) ) )
              .withParam (
                  new NameStringValuePair ()
                      .withName ( "expiryDateFormatted" )
                      .withValue ( i18n.formatDate (
                          licenseExpiryDate.getTime (),
                          I18n.DateTimeStyle.LONG ) ) ) );
    }

    // 3. Check if the installation is under-licensed
    // Note: no `underlicensed` check in the `Lite` edition
    if ( !ProductEdition.LITE.getValue ().equals ( getLicensedProductFeatures ().getProductEdition () ) && licenseCheckService.isUnderLicensed () )
    {
      // This branch is reached only when the licensed edition string differs from the Lite edition
      // value and the check service reports under-licensing.
      String messageText = licenseCheckService.getUnderLicensedMessage ( locale );
      if ( StringUtils.isNotBlank ( messageText ) )
      {
        commands.add (
            new ControlCommand ()
                .withType ( ControlCommandType.LOCK_UNDERLICENSED )
                .withParam (
                    new NameStringValuePair ()
                        .withName ( "message" )
                        .withValue ( messageText ) ) );
      }
    }

    // 4. Check if SelnoTec trial was abused
    if ( license.getType () == LicenseType.TEMPORARY )
    {
      // Trial abuse is queried only for temporary licenses, so a non-temporary license never
      // receives this lock.
      boolean trialAbused = licenseCheckService.isTrialAbused ();
      if ( trialAbused )
      {
        String messageText = licenseCheckService.getTrialAbusedMessage ( locale );
        if ( StringUtils.isNotBlank ( messageText ) )
        {
          commands.add (
              new ControlCommand ()
                  .withType ( ControlCommandType.LOCK_TRIAL_ABUSED )
                  .withParam (
                      new NameStringValuePair ()
                          .withName ( "message" )
                          .withValue ( messageText ) ) );
        }
      }

    }

    // An empty list means no lock applies.
    return commands;
  }


  public List<NotificationMessage> getNotificationMessages ( Long userId, Locale locale )
  {
    // A fresh mutable list is returned on each call.
    return new ArrayList<> ();
  }


  @Required
  public void setLicenseCheckService ( ILicenseCheckService licenseCheckService )
  {
    this.licenseCheckService = licenseCheckService;
  }
}
