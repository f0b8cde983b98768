/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the client settings that the channel sets.
 */
package com.ifountain.opsgenie.client.util;

public class ClientConfiguration
{
  private int connectionTimeout;
  private int socketTimeout;
  private ClientProxyConfiguration clientProxyConfiguration;

  public int getConnectionTimeout()
  {
    return connectionTimeout;
  }

  public void setConnectionTimeout( int connectionTimeout )
  {
    this.connectionTimeout = connectionTimeout;
  }

  public int getSocketTimeout()
  {
    return socketTimeout;
  }

  public void setSocketTimeout( int socketTimeout )
  {
    this.socketTimeout = socketTimeout;
  }

  public ClientProxyConfiguration getClientProxyConfiguration()
  {
    return clientProxyConfiguration;
  }

  public void setClientProxyConfiguration( ClientProxyConfiguration clientProxyConfiguration )
  {
    this.clientProxyConfiguration = clientProxyConfiguration;
  }
}
