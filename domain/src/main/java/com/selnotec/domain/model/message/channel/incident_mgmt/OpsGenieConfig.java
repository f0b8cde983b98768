/*
 * Holds the API key, source, priority, entity, lists of tags and actions, and an optional HTTP
 * proxy of an alerting channel; the fields are bound by JAXB under this root element.
 */
package com.selnotec.domain.model.message.channel.incident_mgmt;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the OpsGenie channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "OpsGenieConfig" )
@XmlRootElement( name = "opsGenieConfig" )
public class OpsGenieConfig
  extends MessageChannelConfig
{
  private String apiKey;
  private String source;
  private OpsGeniePriority priority;
  private String entity;
  /**
   * Bound by field, so each entry becomes its own repeated tag element, and an empty list writes
   * none.
   */
  private List<String> tag;
  private List<String> action;
  private HttpProxy proxy;

  public String getApiKey()
  {
    return apiKey;
  }

  public void setApiKey( String apiKey )
  {
    this.apiKey = apiKey;
  }

  public String getSource()
  {
    return source;
  }

  public void setSource( String source )
  {
    this.source = source;
  }

  public OpsGeniePriority getPriority()
  {
    return priority;
  }

  public void setPriority( OpsGeniePriority priority )
  {
    this.priority = priority;
  }

  public String getEntity()
  {
    return entity;
  }

  public void setEntity( String entity )
  {
    this.entity = entity;
  }

  /**
   * Creates the list on first call and returns the same live list afterwards, so it never returns
   * null; with no setter, callers add or remove tags through it.
   */
  public List<String> getTag()
  {
    if ( tag == null )
    {
      tag = new ArrayList<String>();
    }
    return tag;
  }

  /**
   * Works the same way for actions: created once, then returned live.
   */
  public List<String> getAction()
  {
    if ( action == null )
    {
      action = new ArrayList<String>();
    }
    return action;
  }

  public HttpProxy getProxy()
  {
    return proxy;
  }

  public void setProxy( HttpProxy proxy )
  {
    this.proxy = proxy;
  }
}
