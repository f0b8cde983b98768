package com.selnotec.core.license;

import com.selnotec.core.AbstractService;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.ProductVersion;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.license.v1_0.domain.LicenseType;

import java.util.Calendar;

import org.springframework.test.util.AopTestUtils;

/**
 * For tests only: a licence manager with a licence that the test builds (a serial number and a
 * TEMPORARY licence that expires in the given number of days) and every feature. The server itself
 * runs unlicensed; a test of the licence check begins behind it with this manager.
 */
public class TestLicenseManager
  implements ILicenseManager<License>
{
  private final License license;

  public TestLicenseManager( String serialNumber, int expiresInDays )
  {
    Calendar expiryDate = Calendar.getInstance();
    expiryDate.add( Calendar.DATE, expiresInDays );
    license = new License( serialNumber, LicenseType.TEMPORARY, expiryDate );
  }

  /**
   * Gives the service behind the given bean this licence and every feature, and returns that
   * service.
   */
  public static <T extends AbstractService> T license( Object bean, String serialNumber, int expiresInDays )
  {
    T service = AopTestUtils.getUltimateTargetObject( bean );
    service.setLicenseManager( new TestLicenseManager( serialNumber, expiresInDays ) );
    service.setLicensedProductFeatures( new TestLicensedProductFeatures( Integer.MAX_VALUE ) );
    return service;
  }

  @Override
  public License getLicense()
  {
    return license;
  }

  @Override
  public ILicensedProductFeatures getLicensedFeatures( String productId, ProductVersion productVersion )
  {
    return new TestLicensedProductFeatures( Integer.MAX_VALUE );
  }

  @Override
  public String getPrintableLicenceInfo()
  {
    return "Test licence " + license.getSerialNumber() + ".";
  }
}
