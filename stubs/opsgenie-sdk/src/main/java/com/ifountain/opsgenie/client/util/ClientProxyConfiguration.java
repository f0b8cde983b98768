/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the proxy settings of the client.
 */
package com.ifountain.opsgenie.client.util;

public class ClientProxyConfiguration
{
  public enum AuthType
  {
    BASIC
  }

  private final String proxyHost;
  private final int proxyPort;
  private String proxyProtocol = "http";
  private AuthType authType;
  private String proxyUsername;
  private String proxyPassword;

  public ClientProxyConfiguration( String proxyHost, int proxyPort )
  {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public String getProxyHost()
  {
    return proxyHost;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  public String getProxyProtocol()
  {
    return proxyProtocol;
  }

  public void setProxyProtocol( String proxyProtocol )
  {
    this.proxyProtocol = proxyProtocol;
  }

  public AuthType getAuthType()
  {
    return authType;
  }

  public void setAuthType( AuthType authType )
  {
    this.authType = authType;
  }

  public String getProxyUsername()
  {
    return proxyUsername;
  }

  public void setProxyUsername( String proxyUsername )
  {
    this.proxyUsername = proxyUsername;
  }

  public String getProxyPassword()
  {
    return proxyPassword;
  }

  public void setProxyPassword( String proxyPassword )
  {
    this.proxyPassword = proxyPassword;
  }
}
