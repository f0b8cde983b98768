/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the alert API (v2): "create alert".
 */
package com.ifountain.opsgenie.client.swagger.api;

import com.ifountain.opsgenie.client.OpsGenieClient;
import com.ifountain.opsgenie.client.swagger.ApiException;
import com.ifountain.opsgenie.client.swagger.model.CreateAlertRequest;

import java.io.IOException;

public class AlertApi
{
  private final OpsGenieClient client;

  public AlertApi( OpsGenieClient client )
  {
    this.client = client;
  }

  public void createAlert( CreateAlertRequest request )
    throws ApiException
  {
    try
    {
      OpsGenieClient.HttpResult result = client.postJson( "/v2/alerts", request );
      if ( result.status < 200 || result.status >= 300 )
      {
        throw new ApiException( result.status, result.body );
      }
    }
    catch ( IOException e )
    {
      throw new ApiException( e );
    }
  }
}
