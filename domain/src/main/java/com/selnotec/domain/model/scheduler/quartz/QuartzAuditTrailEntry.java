/*
 * Extends the generic audit trail entry with the names that locate the Quartz scheduler, job
 * group, job, trigger group and trigger an operation touched. Each of the seven target values has
 * a getter, a setter and a with-method. The overrides of the base with-methods call the inherited
 * setters and narrow the return type, so a caller can mix base and Quartz values in one chain and
 * still get a QuartzAuditTrailEntry back.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.security.UserSessionOrigin;

import java.util.Calendar;

/**
 * An audit trail entry of an operation on a Quartz scheduler or one of its job groups, jobs,
 * trigger groups and triggers.
 */
public class QuartzAuditTrailEntry
  extends AuditTrailEntry
{
  /**
   * Pins the serialized class identity of this subclass separately from the base class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Three values identify the scheduler: an object name, and the scheduler's own name and instance
   * id, which Quartz uses together to tell the members of a cluster apart.
   */
  private String targetSchedulerObjectName;
  private String targetSchedulerName;
  private String targetSchedulerInstanceId;
  /**
   * Group and name together identify a job, the same pair that a Quartz JobKey holds.
   */
  private String targetJobGroupName;
  private String targetJobName;
  /**
   * Likewise, the trigger group and name form the pair of a Quartz TriggerKey.
   */
  private String targetTriggerGroupName;
  private String targetTriggerName;

  public String getTargetSchedulerObjectName()
  {
    return targetSchedulerObjectName;
  }

  public void setTargetSchedulerObjectName( String value )
  {
    this.targetSchedulerObjectName = value;
  }

  /**
   * Sets through the setter and returns this, like each with-method here, so these calls can
   * follow the overridden base ones in the same chain.
   */
  public QuartzAuditTrailEntry withTargetSchedulerObjectName( String value )
  {
    setTargetSchedulerObjectName( value );
    return this;
  }

  public String getTargetSchedulerName()
  {
    return targetSchedulerName;
  }

  public void setTargetSchedulerName( String value )
  {
    this.targetSchedulerName = value;
  }

  public QuartzAuditTrailEntry withTargetSchedulerName( String value )
  {
    setTargetSchedulerName( value );
    return this;
  }

  public String getTargetSchedulerInstanceId()
  {
    return targetSchedulerInstanceId;
  }

  public void setTargetSchedulerInstanceId( String value )
  {
    this.targetSchedulerInstanceId = value;
  }

  public QuartzAuditTrailEntry withTargetSchedulerInstanceId( String value )
  {
    setTargetSchedulerInstanceId( value );
    return this;
  }

  public String getTargetJobGroupName()
  {
    return targetJobGroupName;
  }

  public void setTargetJobGroupName( String value )
  {
    this.targetJobGroupName = value;
  }

  public QuartzAuditTrailEntry withTargetJobGroupName( String value )
  {
    setTargetJobGroupName( value );
    return this;
  }

  public String getTargetJobName()
  {
    return targetJobName;
  }

  public void setTargetJobName( String value )
  {
    this.targetJobName = value;
  }

  public QuartzAuditTrailEntry withTargetJobName( String value )
  {
    setTargetJobName( value );
    return this;
  }

  public String getTargetTriggerGroupName()
  {
    return targetTriggerGroupName;
  }

  public void setTargetTriggerGroupName( String value )
  {
    this.targetTriggerGroupName = value;
  }

  public QuartzAuditTrailEntry withTargetTriggerGroupName( String value )
  {
    setTargetTriggerGroupName( value );
    return this;
  }

  public String getTargetTriggerName()
  {
    return targetTriggerName;
  }

  public void setTargetTriggerName( String value )
  {
    this.targetTriggerName = value;
  }

  public QuartzAuditTrailEntry withTargetTriggerName( String value )
  {
    setTargetTriggerName( value );
    return this;
  }

  /**
   * Each override from here on calls the inherited setter and returns this. Narrowing the type
   * lets a chain begun with base values still end as a QuartzAuditTrailEntry, with the target
   * methods still reachable.
   */
  @Override
  public QuartzAuditTrailEntry withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withSessionToken( String value )
  {
    setSessionToken( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withSessionOrigin( UserSessionOrigin value )
  {
    setSessionOrigin( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withSessionLocalHost( String value )
  {
    setSessionLocalHost( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withSessionHttpServerHost( String value )
  {
    setSessionHttpServerHost( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withSessionHttpClientHost( String value )
  {
    setSessionHttpClientHost( value );
    return this;
  }

  /**
   * Category and type go through the same narrowing override, so classifying an entry does not
   * break the chain.
   */
  @Override
  public QuartzAuditTrailEntry withCategory( AuditTrailEntryCategory value )
  {
    setCategory( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withType( AuditTrailEntryType value )
  {
    setType( value );
    return this;
  }

  /**
   * Takes a Boolean, so a null can be passed on to the inherited setter.
   */
  @Override
  public QuartzAuditTrailEntry withIndexed( Boolean value )
  {
    setIndexed( value );
    return this;
  }

  /**
   * User id, external user id and user name are separate base values; each override here only
   * forwards to its setter.
   */
  @Override
  public QuartzAuditTrailEntry withUserId( Long value )
  {
    setUserId( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withExternalUserId( String value )
  {
    setExternalUserId( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withUsername( String value )
  {
    setUsername( value );
    return this;
  }

  /**
   * The generic target object id, name and path of the base entry sit beside the Quartz-specific
   * target names above and are set independently of them.
   */
  @Override
  public QuartzAuditTrailEntry withTargetObjectId( String value )
  {
    setTargetObjectId( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withTargetObjectName( String value )
  {
    setTargetObjectName( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withTargetObjectPath( String value )
  {
    setTargetObjectPath( value );
    return this;
  }

  /**
   * Before and after details are plain strings handed to the base setters; any format they follow
   * is set by the caller.
   */
  @Override
  public QuartzAuditTrailEntry withBeforeDetails( String value )
  {
    setBeforeDetails( value );
    return this;
  }

  @Override
  public QuartzAuditTrailEntry withAfterDetails( String value )
  {
    setAfterDetails( value );
    return this;
  }
}
