/*
 * Builds the licensed product features object that Spring exposes for this bean. It turns the
 * injected product version into the license library's ProductVersion and asks the license manager
 * which features are licensed for the product ID and that version.
 */
package com.selnotec.core.license.v1_0;

import com.selnotec.domain.model.common.Version;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.ProductVersion;
import com.selnotec.license.v1_0.domain.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * <p>Spring factory bean for creating {@link ILicensedProductFeatures} instances.</p>
 */
public class LicensedProductFeaturesFactoryBean extends AbstractFactoryBean<ILicensedProductFeatures>
{
  /**
   * A logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( LicensedProductFeaturesFactoryBean.class );

  /**
   * Read only in createInstance, along with the product ID and version below; all three setters
   * are marked required.
   */
  private ILicenseManager<License> licenseManager;

  private String productId;
  private Version productVersion;


  public Class<ILicensedProductFeatures> getObjectType()
  {
    return null;
  }

  @Required
  public void setLicenseManager( ILicenseManager<License> licenseManager )
  {
    this.licenseManager = licenseManager;
  }

  @Required
  public void setProductId( String productId )
  {
    this.productId = productId;
  }

  @Required
  public void setProductVersion( Version productVersion )
  {
    this.productVersion = productVersion;
  }

  @Override
  protected ILicensedProductFeatures createInstance() throws Exception
  {
    // Only major, minor and maintenance go through the constructor, so a Version 3.2.1 becomes
    // ProductVersion(3, 2, 1); the qualifier is copied on the next line.
    ProductVersion productVersion = new ProductVersion( this.productVersion.getMajor(),
                                                        this.productVersion.getMinor(),
                                                        this.productVersion.getMaintenance()
    );

    productVersion.setQualifier( this.productVersion.getQualifier() );

    // AbstractFactoryBean caches this result when the bean is a singleton, which is its default.
    return licenseManager.getLicensedFeatures( productId, productVersion );
  }
}
