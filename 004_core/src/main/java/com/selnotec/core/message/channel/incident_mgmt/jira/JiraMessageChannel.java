/*
 * Turns a message into a new Jira issue through JiraRestClientV2. Each call builds a client from
 * the channel config and gives it the two timeouts that were injected into this channel. The
 * message's subject and body become the issue, and each attachment is then uploaded to the
 * returned issue id in list order. Any JiraRestException from creating the issue or uploading an
 * attachment is wrapped in a MessageChannelException. An issue that was already created stays in
 * place if a later upload fails.
 */
package com.selnotec.core.message.channel.incident_mgmt.jira;

import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Implementation of the Jira message channel.
 *
 */
public class JiraMessageChannel
        extends AbstractMessageChannel<JiraConfig>
{
  private static final Logger log = LoggerFactory.getLogger( JiraMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  Instance variables
  // ----------------------------------------------------------------------------------------------------

  private Long connectTimeout;
  /**
   * Both timeouts are handed unchanged to every client this channel creates, and the client
   * decides what their units and a null value mean.
   */
  private Long soTimeout;

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, JiraConfig channelConfig )
    throws MessageChannelException
  {
    // A new client on every call means no client state is shared between sends or threads.
    JiraRestClientV2 client = new JiraRestClientV2( channelConfig );
    client.setConnectTimeout( connectTimeout );
    client.setSoTimeout( soTimeout );

    // Create the issue.
    try
    {
      // The returned id is the only link between the new issue and its attachments.
      String issueId = client.createIssue( message.getSubject(), message.getBody() );

      // Attach all attachments to the issue.

      if ( !message.getAttachment().isEmpty() )
      {
        for ( MessageAttachment attachment : message.getAttachment() )
        {
          // Uploads run one after another, and the first failure ends the loop: attachments
          // already uploaded stay on the issue and later ones are not sent.
          client.createIssueAttachment(
            issueId,
            attachment.getMimeType(),
            attachment.getEncoding(),
            attachment.getName(),
            attachment.getContents()
          );
        }
      }
    }
    catch ( JiraRestException e )
    {
      // The client's error text is appended so the failure reason shows without unwrapping the
      // cause.
      throw new MessageChannelException( "Error sending message to Jira: " + e.getMessage(), e );
    }
  }

  // ----------------------------------------------------------------------------------------------------
  //  Configuration
  // ----------------------------------------------------------------------------------------------------

  @Required
  public void setConnectTimeout( Long connectTimeout )
  {
    // Marked as a mandatory Spring property, and the value is used only by clients created after
    // it is set.
    this.connectTimeout = connectTimeout;
  }

  @Required
  public void setSoTimeout( Long soTimeout )
  {
    // Like the connect timeout, it is required by Spring and applied to every new client.
    this.soTimeout = soTimeout;
  }
}
