/*
 * Stand-in for the maker's licence activation web-service client (not available). The activation
 * server refuses every request: activate sends nothing and throws SecurityFault.
 */
package com.selnotec.shop.service.client.license.activation.v1_0;

import com.selnotec.shop.service.license.activation.v1_0.LicenseActivationRequest;
import com.selnotec.shop.service.license.activation.v1_0.LicenseActivationResponse;
import com.selnotec.shop.service.license.activation.v1_0.SecurityFault;
import com.selnotec.shop.service.license.activation.v1_0.ServiceFault;

/**
 * Client of the licence activation service at the given endpoint URL.
 */
public class LicenseActivationServiceClient
{
  private final String endpointUrl;

  public LicenseActivationServiceClient( String endpointUrl, String username, String password, Integer connectTimeout, Integer soTimeout )
  {
    this.endpointUrl = endpointUrl;
  }

  /**
   * Refuses every request.
   *
   * @throws SecurityFault always.
   */
  public LicenseActivationResponse activate( LicenseActivationRequest request )
    throws SecurityFault, ServiceFault
  {
    throw new SecurityFault( "License activation refused by " + endpointUrl + ": no licence can be activated." );
  }
}
