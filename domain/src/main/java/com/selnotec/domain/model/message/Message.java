/*
 * Holds one queued message: recipient, subject and body, the channel profile it goes through, who
 * created it, and its processing state (status, postponement, start and finish times, error count
 * and last error). Fields are plain values set one by one; only some have chainable withers, and
 * the rest need the setter. Attachments live in a list created on first access.
 */
package com.selnotec.domain.model.message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A message that an agent queues for sending through the channel of a message channel profile.
 */
public class Message
{
  /**
   * Object wrapper, so an id not yet assigned stays null.
   */
  private Long id;
  private String schedulerObjectName;
  /**
   * Refers to a channel profile by its id only; nothing here loads or checks the profile.
   */
  private Long channelProfileId;
  private String toAddr;
  private String subject;
  private String body;
  /**
   * Status is free text, not an enum, so any value set here is kept without checking.
   */
  private String status;
  private String correlationId;
  private Long creatorId;
  /**
   * Stored separately from creatorId; nothing ties the two together, so setting one leaves the
   * other unchanged.
   */
  private MessageCreatorType creatorType;
  /**
   * Calendar fields are stored by reference: a setter keeps the caller's Calendar object, so
   * changing that Calendar afterwards changes this message's time too.
   */
  private Calendar createdAt;
  private String createdBy;
  private Calendar postponedTill;
  private Calendar processingStartedAt;
  private Calendar processingFinishedAt;
  private String processedBy;
  /**
   * Integer, so a message with no recorded count holds null rather than 0; code that increments it
   * must handle null first.
   */
  private Integer errorCount;
  private Calendar lastErrorAt;
  private String lastErrorDesc;
  /**
   * No setter exists for the attachment list; getAttachment creates it empty on first call, and
   * callers add to the returned live list.
   */
  private List<MessageAttachment> attachment;

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public Message withId( Long id )
  {
    setId( id );
    return this;
  }

  public String getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  public void setSchedulerObjectName( String schedulerObjectName )
  {
    this.schedulerObjectName = schedulerObjectName;
  }

  public Long getChannelProfileId()
  {
    return channelProfileId;
  }

  public void setChannelProfileId( Long channelProfileId )
  {
    this.channelProfileId = channelProfileId;
  }

  public String getToAddr()
  {
    return toAddr;
  }

  public void setToAddr( String toAddr )
  {
    this.toAddr = toAddr;
  }

  public Message withToAddr( String toAddr )
  {
    setToAddr( toAddr );
    return this;
  }

  public String getSubject()
  {
    return subject;
  }

  public void setSubject( String subject )
  {
    this.subject = subject;
  }

  public Message withSubject( String subject )
  {
    setSubject( subject );
    return this;
  }

  public String getBody()
  {
    return body;
  }

  public void setBody( String body )
  {
    this.body = body;
  }

  public Message withBody( String body )
  {
    setBody( body );
    return this;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus( String status )
  {
    this.status = status;
  }

  public String getCorrelationId()
  {
    return correlationId;
  }

  public void setCorrelationId( String correlationId )
  {
    this.correlationId = correlationId;
  }

  public Long getCreatorId()
  {
    return creatorId;
  }

  public void setCreatorId( Long creatorId )
  {
    this.creatorId = creatorId;
  }

  public MessageCreatorType getCreatorType()
  {
    return creatorType;
  }

  public void setCreatorType( MessageCreatorType creatorType )
  {
    this.creatorType = creatorType;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar createdAt )
  {
    this.createdAt = createdAt;
  }

  public Message withCreatedAt( Calendar createdAt )
  {
    setCreatedAt( createdAt );
    return this;
  }

  public String getCreatedBy()
  {
    return createdBy;
  }

  public void setCreatedBy( String createdBy )
  {
    this.createdBy = createdBy;
  }

  public Message withCreatedBy( String createdBy )
  {
    setCreatedBy( createdBy );
    return this;
  }

  public Calendar getPostponedTill()
  {
    return postponedTill;
  }

  public void setPostponedTill( Calendar postponedTill )
  {
    this.postponedTill = postponedTill;
  }

  public Calendar getProcessingStartedAt()
  {
    return processingStartedAt;
  }

  public void setProcessingStartedAt( Calendar processingStartedAt )
  {
    this.processingStartedAt = processingStartedAt;
  }

  public Calendar getProcessingFinishedAt()
  {
    return processingFinishedAt;
  }

  public void setProcessingFinishedAt( Calendar processingFinishedAt )
  {
    this.processingFinishedAt = processingFinishedAt;
  }

  public String getProcessedBy()
  {
    return processedBy;
  }

  public void setProcessedBy( String processedBy )
  {
    this.processedBy = processedBy;
  }

  public Integer getErrorCount()
  {
    return errorCount;
  }

  public void setErrorCount( Integer errorCount )
  {
    this.errorCount = errorCount;
  }

  public Calendar getLastErrorAt()
  {
    return lastErrorAt;
  }

  public void setLastErrorAt( Calendar lastErrorAt )
  {
    this.lastErrorAt = lastErrorAt;
  }

  public String getLastErrorDesc()
  {
    return lastErrorDesc;
  }

  public void setLastErrorDesc( String lastErrorDesc )
  {
    this.lastErrorDesc = lastErrorDesc;
  }

  /**
   * Returns the same list on every call, so additions made through one caller are seen by all.
   */
  public List<MessageAttachment> getAttachment()
  {
    if ( attachment == null )
    {
      attachment = new ArrayList<MessageAttachment>();
    }
    return attachment;
  }
}
