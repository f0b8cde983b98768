package com.selnotec.core;

import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.ProductVersion;

import org.springframework.test.util.AopTestUtils;

/**
 * For tests only: licensed features that grant every boolean feature and the given numeric
 * limit. The server itself runs unlicensed; a test of a licence-gated job begins behind the check
 * by giving the service this object.
 */
public class TestLicensedProductFeatures
  implements ILicensedProductFeatures
{
  private final int limit;

  public TestLicensedProductFeatures( int limit )
  {
    this.limit = limit;
  }

  /**
   * Gives the service behind the given bean (a transactional proxy or the service itself) these
   * features, and returns that service.
   */
  public static <T extends AbstractService> T license( Object bean, int limit )
  {
    T service = AopTestUtils.getUltimateTargetObject( bean );
    service.setLicensedProductFeatures( new TestLicensedProductFeatures( limit ) );
    return service;
  }

  @Override
  public Boolean getFeatureValueBoolean( String featureSetId, String featureId )
  {
    return Boolean.TRUE;
  }

  @Override
  public Integer getFeatureValueInteger( String featureSetId, String featureId )
  {
    return limit;
  }

  @Override
  public void checkFeatureBoolean( String featureSetId, String featureId, boolean requestedValue )
  {
  }

  @Override
  public String getProductEdition()
  {
    return null;
  }

  @Override
  public String getProductName()
  {
    return "test";
  }

  @Override
  public ProductVersion getProductVersion()
  {
    return new ProductVersion( 3, 5, 0 );
  }

  @Override
  public String getPrintableFeaturesInfo()
  {
    return "All features (test).";
  }
}
