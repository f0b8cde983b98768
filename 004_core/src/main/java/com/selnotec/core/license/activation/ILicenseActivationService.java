/*
 * Read-only view of license activation state: whether the license is cancelled or under-licensed,
 * plus localized warning texts for each state.
 */
package com.selnotec.core.license.activation;

import com.selnotec.core.IService;

import java.util.Locale;

public interface ILicenseActivationService
  extends IService
{
    public String getLicenseCancelledMessage( Locale locale );

    public String getUnderLicensedMessage( Locale locale );

    public boolean isLicenseCancelled();

    public boolean isUnderLicensed();
}
