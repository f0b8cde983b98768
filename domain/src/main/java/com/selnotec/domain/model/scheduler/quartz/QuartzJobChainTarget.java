/*
 * Describes one job chain target: an enabled flag, a type, a remote connection given by id and
 * name, the job group and job name to run, and an exec type with a delay or a date expression.
 * Each field has a getter, a setter and a with-method that calls the setter and returns this.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.scheduler.JobChainTargetType;

/**
 * A job that a job chain runs, in this or in a remote scheduler.
 */
public class QuartzJobChainTarget
  implements DomainModel
{
  /**
   * Serialization version. Java serialization rejects a stored instance whose number differs, so
   * changing it breaks reading earlier forms.
   */
  private static final long serialVersionUID = 1L;

  private Long id;
  /**
   * Nullable, so it has three states; unboxing null throws NullPointerException.
   */
  private Boolean enabled;
  private JobChainTargetType type;
  /**
   * The connection id and name are stored separately and never checked against each other, so they
   * can disagree; either may be null.
   */
  private Long remoteConnectionId;
  private String remoteConnectionName;
  private String jobGroupName;
  private String jobName;
  /**
   * A string rather than an enum, so any text is accepted. The delay and the date expression are
   * independent nullable fields, and none is required or cleared according to the exec type.
   */
  private String execType;
  /**
   * Stored as given: no unit is fixed here, and zero or negative values are not rejected.
   */
  private Long execTypeDelay;
  private String execTypeDateExpression;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  /**
   * Every with-method delegates to its setter and returns this, e.g. new
   * QuartzJobChainTarget().withJobName( n ).withEnabled( true ).
   */
  public QuartzJobChainTarget withId( Long value )
  {
    setId( value );
    return this;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled( Boolean value )
  {
    this.enabled = value;
  }

  public QuartzJobChainTarget withEnabled( Boolean value )
  {
    setEnabled( value );
    return this;
  }

  public JobChainTargetType getType()
  {
    return type;
  }

  public void setType( JobChainTargetType value )
  {
    this.type = value;
  }

  public QuartzJobChainTarget withType( JobChainTargetType value )
  {
    setType( value );
    return this;
  }

  public Long getRemoteConnectionId()
  {
    return remoteConnectionId;
  }

  public void setRemoteConnectionId( Long value )
  {
    this.remoteConnectionId = value;
  }

  public QuartzJobChainTarget withRemoteConnectionId( Long value )
  {
    setRemoteConnectionId( value );
    return this;
  }

  public String getRemoteConnectionName()
  {
    return remoteConnectionName;
  }

  public void setRemoteConnectionName( String value )
  {
    this.remoteConnectionName = value;
  }

  public QuartzJobChainTarget withRemoteConnectionName( String value )
  {
    setRemoteConnectionName( value );
    return this;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public void setJobGroupName( String value )
  {
    this.jobGroupName = value;
  }

  public QuartzJobChainTarget withJobGroupName( String value )
  {
    setJobGroupName( value );
    return this;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName( String value )
  {
    this.jobName = value;
  }

  public QuartzJobChainTarget withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  public String getExecType()
  {
    return execType;
  }

  public void setExecType( String value )
  {
    this.execType = value;
  }

  public QuartzJobChainTarget withExecType( String value )
  {
    setExecType( value );
    return this;
  }

  public Long getExecTypeDelay()
  {
    return execTypeDelay;
  }

  public void setExecTypeDelay( Long value )
  {
    this.execTypeDelay = value;
  }

  public QuartzJobChainTarget withExecTypeDelay( Long value )
  {
    setExecTypeDelay( value );
    return this;
  }

  public String getExecTypeDateExpression()
  {
    return execTypeDateExpression;
  }

  public void setExecTypeDateExpression( String value )
  {
    this.execTypeDateExpression = value;
  }

  public QuartzJobChainTarget withExecTypeDateExpression( String value )
  {
    setExecTypeDateExpression( value );
    return this;
  }
}
