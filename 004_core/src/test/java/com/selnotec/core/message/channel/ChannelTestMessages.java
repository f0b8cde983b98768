/*
 * Builds the fixed message and scheduler connection that the channel tests send, plus a free local
 * port for failure cases. The public constants let tests compare what a receiving end got with
 * what was sent.
 */
package com.selnotec.core.message.channel;

import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The message that the channel tests send: subject, a two-line body and one CSV attachment.
 */
public final class ChannelTestMessages
{
  public static final String SUBJECT = "Job failed: reports.daily";
  public static final String BODY = "Job reports.daily failed at 02:00.\nSee the attached log.";
  public static final String ATTACHMENT_NAME = "log.csv";
  /**
   * The non-ASCII character checks that the attachment survives UTF-8 encoding.
   */
  public static final String ATTACHMENT_CONTENTS = "time;level;text\n02:00;ERROR;Überlauf\n";

  private ChannelTestMessages()
  {
  }

  public static Message message( String toAddr )
  {
    // The creation time is pinned to a fixed instant in UTC, so every run builds the same message.
    Calendar createdAt = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
    createdAt.setTimeInMillis( 1700000000000L );
    Message message = new Message()
      .withId( 42L )
      .withSubject( SUBJECT )
      .withBody( BODY )
      .withCreatedAt( createdAt )
      .withCreatedBy( "rule 7" )
      .withToAddr( toAddr );
    MessageAttachment attachment = new MessageAttachment();
    attachment.setId( 9L );
    attachment.setName( ATTACHMENT_NAME );
    attachment.setMimeType( "text/csv" );
    attachment.setEncoding( "UTF-8" );
    attachment.setContents( ATTACHMENT_CONTENTS );
    message.getAttachment().add( attachment );
    return message;
  }

  public static SchedulerConnection connection()
  {
    SchedulerConnection connection = new SchedulerConnection();
    connection.setId( 5L );
    return connection;
  }

  /** A local port that nothing listens on. */
  public static int closedPort()
    throws Exception
  {
    // Port 0 lets the system pick a free port. Closing the socket when the block ends leaves that
    // port with nothing listening on it.
    try ( ServerSocket socket = new ServerSocket( 0 ) )
    {
      return socket.getLocalPort();
    }
  }
}
