/*
 * Stand-in for the maker's licence library (not available). It accepts no licence key: every
 * installation is unlicensed. It reports an expired TEMPORARY licence with no serial number,
 * grants no boolean feature (FALSE; checkFeatureBoolean(.., true) throws LicenseException), gives
 * 0 for every numeric limit and no edition.
 */
package com.selnotec.license.v1_0.impl;

import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.LicenseException;
import com.selnotec.license.v1_0.ProductVersion;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.license.v1_0.domain.LicenseType;

import java.util.Calendar;

/**
 * Licence manager of an installation that has no licence.
 */
public class UnlicensedLicenseManager
  implements ILicenseManager<License>
{
  /**
   * Expired the day before this manager found that no licence is installed: the server counts a
   * TEMPORARY licence as still running (broadcast check, activation) on its expiry day.
   */
  private final License license = new License( null, LicenseType.TEMPORARY, yesterday() );

  private static Calendar yesterday()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.add( Calendar.DATE, -1 );
    return calendar;
  }

  @Override
  public License getLicense()
  {
    return license;
  }

  @Override
  public ILicensedProductFeatures getLicensedFeatures( final String productId, final ProductVersion productVersion )
  {
    return new ILicensedProductFeatures()
    {
      @Override
      public Boolean getFeatureValueBoolean( String featureSetId, String featureId )
      {
        return Boolean.FALSE;
      }

      @Override
      public Integer getFeatureValueInteger( String featureSetId, String featureId )
      {
        return 0;
      }

      @Override
      public void checkFeatureBoolean( String featureSetId, String featureId, boolean requestedValue )
      {
        if ( requestedValue )
          throw new LicenseException( "Feature " + featureSetId + "/" + featureId + " is not licensed: no licence is installed." );
      }

      @Override
      public String getProductEdition()
      {
        return null;
      }

      @Override
      public String getProductName()
      {
        return productId;
      }

      @Override
      public ProductVersion getProductVersion()
      {
        return productVersion;
      }

      @Override
      public String getPrintableFeaturesInfo()
      {
        return "No features are licensed: no licence is installed.";
      }
    };
  }

  @Override
  public String getPrintableLicenceInfo()
  {
    return "No licence is installed.";
  }
}
