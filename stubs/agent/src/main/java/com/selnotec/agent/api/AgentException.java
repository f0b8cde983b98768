/*
 * Stand-in for the maker's agent (not available): the agent API's unchecked exception.
 */
package com.selnotec.agent.api;

/**
 * Thrown by the agent and by the code that runs inside Quartz call-backs.
 */
public class AgentException
  extends RuntimeException
{
  public AgentException( String message )
  {
    super( message );
  }

  public AgentException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
