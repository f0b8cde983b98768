/*
 * Maps each issue type to its text; value() differs from name() only for SUB_TASK, whose text is
 * "SUB-TASK".
 */
package com.selnotec.domain.model.message.channel.incident_mgmt;

/**
 * The standard Jira issue types.
 */
public enum JiraIssueType
{
  BUG( "BUG" ),
  EPIC( "EPIC" ),
  IMPROVEMENT( "IMPROVEMENT" ),
  STORY( "STORY" ),
  SUB_TASK( "SUB-TASK" ),
  TASK( "TASK" );

  private final String value;

  JiraIssueType( String v )
  {
    value = v;
  }

  public String value()
  {
    return value;
  }
}
