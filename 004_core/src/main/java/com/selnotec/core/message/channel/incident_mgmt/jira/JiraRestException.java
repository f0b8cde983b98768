/*
 * Checked exception the Jira REST client throws for bad HTTP status, unparsable JSON, Jira error
 * replies and malformed URLs, with a message, a cause, or both.
 */
package com.selnotec.core.message.channel.incident_mgmt.jira;

/**
 * Represents a Jira REST exception.
 */
public class JiraRestException
  extends Exception
{
  public JiraRestException( String message )
  {
    super( message );
  }

  public JiraRestException( Throwable cause )
  {
    super( cause );
  }

  public JiraRestException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
