package com.selnotec.domain.model.agent;

/**
 * What the agent reports about a scheduler registered with it. The server passes it on as it is.
 */
public class RegisteredSchedulerInfo
{
}
