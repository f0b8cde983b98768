/*
 * Stand-in for the maker's licence activation web-service client (not available): a licence activation request.
 */
package com.selnotec.shop.service.license.activation.v1_0;

import com.selnotec.shop.service.types.v1.deployment.DeploymentInfo;
import com.selnotec.shop.service.types.v1.deployment.ProductInfo;

/**
 * A licence activation request.
 */
public class LicenseActivationRequest
{
  private String licenseActivationKey;
  private String licenseSerialNumber;
  private ProductInfo productInfo;
  private DeploymentInfo deploymentInfo;

  public LicenseActivationRequest withLicenseActivationKey( String value )
  {
    this.licenseActivationKey = value;
    return this;
  }

  public LicenseActivationRequest withLicenseSerialNumber( String value )
  {
    this.licenseSerialNumber = value;
    return this;
  }

  public LicenseActivationRequest withProductInfo( ProductInfo value )
  {
    this.productInfo = value;
    return this;
  }

  public LicenseActivationRequest withDeploymentInfo( DeploymentInfo value )
  {
    this.deploymentInfo = value;
    return this;
  }
}
