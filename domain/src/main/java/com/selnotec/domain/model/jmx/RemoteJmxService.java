package com.selnotec.domain.model.jmx;

import com.selnotec.domain.model.DomainModel;

import java.util.Objects;

/**
 * A remote JMX service: either a protocol, host and port, or (with no protocol) a service URL;
 * with optional credentials. Two services are equal when all their values are equal.
 */
public class RemoteJmxService
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private JmxProtocol protocol;
  private String host;
  private Integer port;
  private String serviceUrl;
  private Authentication authentication;
  private Boolean secure;

  public JmxProtocol getProtocol()
  {
    return protocol;
  }

  public void setProtocol( JmxProtocol value )
  {
    this.protocol = value;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost( String value )
  {
    this.host = value;
  }

  public Integer getPort()
  {
    return port;
  }

  public void setPort( Integer value )
  {
    this.port = value;
  }

  public String getServiceUrl()
  {
    return serviceUrl;
  }

  public void setServiceUrl( String value )
  {
    this.serviceUrl = value;
  }

  public Authentication getAuthentication()
  {
    return authentication;
  }

  public void setAuthentication( Authentication value )
  {
    this.authentication = value;
  }

  public Boolean isSecure()
  {
    return secure;
  }

  public void setSecure( Boolean value )
  {
    this.secure = value;
  }

  /**
   * Copies the values of this service to the target; the credentials are copied into a new
   * {@link Authentication}, so changing them on the target leaves this service as it is.
   *
   * @param target a {@link RemoteJmxService}.
   *
   * @return the target.
   */
  public Object copyTo( Object target )
  {
    RemoteJmxService targetService = (RemoteJmxService) target;
    targetService.setProtocol( protocol );
    targetService.setHost( host );
    targetService.setPort( port );
    targetService.setServiceUrl( serviceUrl );
    Authentication targetAuthentication = null;
    if ( authentication != null )
    {
      targetAuthentication = new Authentication();
      targetAuthentication.setUsername( authentication.getUsername() );
      targetAuthentication.setPassword( authentication.getPassword() );
    }
    targetService.setAuthentication( targetAuthentication );
    targetService.setSecure( secure );
    return target;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( !( o instanceof RemoteJmxService ) )
    {
      return false;
    }
    RemoteJmxService other = (RemoteJmxService) o;
    return protocol == other.protocol
      && Objects.equals( host, other.host )
      && Objects.equals( port, other.port )
      && Objects.equals( serviceUrl, other.serviceUrl )
      && Objects.equals( authentication, other.authentication )
      && Objects.equals( secure, other.secure );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( protocol, host, port, serviceUrl, authentication, secure );
  }
}
