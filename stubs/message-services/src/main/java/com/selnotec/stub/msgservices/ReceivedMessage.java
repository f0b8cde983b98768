/*
 * Stand-in for the receiving ends of the outside message services (tests only): one message as a receiving end took it.
 */
package com.selnotec.stub.msgservices;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReceivedMessage
{
  /** Recipient: room, channel, phone number, project, user ... as the service names it. */
  public final String recipient;
  public final String subject;
  public final String text;
  /** Attachments (or attachment links) by name. */
  public final Map<String, String> attachments = new LinkedHashMap<>();
  /** Other fields of the request, as sent. */
  public final Map<String, Object> fields = new LinkedHashMap<>();

  public ReceivedMessage( String recipient, String subject, String text )
  {
    this.recipient = recipient;
    this.subject = subject;
    this.text = text;
  }

  @Override
  public String toString()
  {
    return "ReceivedMessage[recipient=" + recipient + ", subject=" + subject + ", text=" + text
           + ", attachments=" + attachments.keySet() + ", fields=" + fields + "]";
  }
}
