/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the body of "create alert" (POST /v2/alerts).
 */
package com.ifountain.opsgenie.client.swagger.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class CreateAlertRequest
{
  public enum PriorityEnum
  {
    P1, P2, P3, P4, P5
  }

  /**
   * This stub holds only these fields; the SDK's request also carries others, such as user, note
   * and details, which cannot be set here.
   */
  private String alias;
  private String message;
  private String description;
  private List<String> actions;
  private String entity;
  private PriorityEnum priority;
  private String source;
  private List<String> tags;

  public String getAlias()
  {
    return alias;
  }

  public void setAlias( String alias )
  {
    this.alias = alias;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage( String message )
  {
    this.message = message;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription( String description )
  {
    this.description = description;
  }

  public List<String> getActions()
  {
    return actions;
  }

  public void setActions( List<String> actions )
  {
    this.actions = actions;
  }

  public String getEntity()
  {
    return entity;
  }

  public void setEntity( String entity )
  {
    this.entity = entity;
  }

  public PriorityEnum getPriority()
  {
    return priority;
  }

  public void setPriority( PriorityEnum priority )
  {
    this.priority = priority;
  }

  public String getSource()
  {
    return source;
  }

  public void setSource( String source )
  {
    this.source = source;
  }

  public List<String> getTags()
  {
    return tags;
  }

  public void setTags( List<String> tags )
  {
    this.tags = tags;
  }
}
