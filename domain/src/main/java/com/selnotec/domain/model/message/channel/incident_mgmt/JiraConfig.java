/*
 * Holds a tracker's base address, login name and token, project key, issue type and optional HTTP
 * proxy as JAXB-bound fields of this root element; nothing here checks the values.
 */
package com.selnotec.domain.model.message.channel.incident_mgmt;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the Jira channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "JiraConfig" )
@XmlRootElement( name = "jiraConfig" )
public class JiraConfig
  extends MessageChannelConfig
{
  /**
   * A plain String; it is not parsed or checked as a URL here.
   */
  private String baseUrl;
  private String username;
  private String apiToken;
  private String projectKey;
  /**
   * A String rather than JiraIssueType, so any text is kept as given; the enum's value() strings,
   * such as "SUB-TASK", are one set of values it can hold.
   */
  private String issueType;
  private HttpProxy proxy;

  public String getBaseUrl()
  {
    return baseUrl;
  }

  public void setBaseUrl( String baseUrl )
  {
    this.baseUrl = baseUrl;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public String getApiToken()
  {
    return apiToken;
  }

  public void setApiToken( String apiToken )
  {
    this.apiToken = apiToken;
  }

  public String getProjectKey()
  {
    return projectKey;
  }

  public void setProjectKey( String projectKey )
  {
    this.projectKey = projectKey;
  }

  public String getIssueType()
  {
    return issueType;
  }

  public void setIssueType( String issueType )
  {
    this.issueType = issueType;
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
