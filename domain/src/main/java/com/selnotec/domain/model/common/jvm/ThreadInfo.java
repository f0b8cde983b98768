/*
 * Holds a snapshot of one thread's identity and status as plain values: id, name, group name,
 * priority and state. Each field has a getter, a setter and a with-method that returns this, so an
 * instance can be filled in one chained expression. The object keeps no reference to a Thread,
 * only these values, so it does not change when the thread does.
 */
package com.selnotec.domain.model.common.jvm;

import java.io.Serializable;

/**
 * Information about a thread in a JVM: its id, name, group name, priority and state (a
 * {@link Thread.State} name).
 */
public class ThreadInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long threadId;
  private String threadName;
  private String threadGroupName;
  private Integer threadPriority;
  /**
   * Kept as a String such as "RUNNABLE", so any text is accepted and nothing checks it against
   * Thread.State.
   */
  private String threadState;

  public Long getThreadId()
  {
    return threadId;
  }


  public void setThreadId( Long value )
  {
    this.threadId = value;
  }


  public ThreadInfo withThreadId( Long value )
  {
    setThreadId( value );
    return this;
  }


  public String getThreadName()
  {
    return threadName;
  }


  public void setThreadName( String value )
  {
    this.threadName = value;
  }


  public ThreadInfo withThreadName( String value )
  {
    setThreadName( value );
    return this;
  }


  public String getThreadGroupName()
  {
    return threadGroupName;
  }


  public void setThreadGroupName( String value )
  {
    this.threadGroupName = value;
  }


  public ThreadInfo withThreadGroupName( String value )
  {
    setThreadGroupName( value );
    return this;
  }


  public Integer getThreadPriority()
  {
    return threadPriority;
  }


  public void setThreadPriority( Integer value )
  {
    this.threadPriority = value;
  }


  public ThreadInfo withThreadPriority( Integer value )
  {
    setThreadPriority( value );
    return this;
  }


  public String getThreadState()
  {
    return threadState;
  }


  public void setThreadState( String value )
  {
    this.threadState = value;
  }


  public ThreadInfo withThreadState( String value )
  {
    setThreadState( value );
    return this;
  }
}
