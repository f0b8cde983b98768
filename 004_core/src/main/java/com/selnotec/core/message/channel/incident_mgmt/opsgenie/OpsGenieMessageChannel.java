/*
 * Sends a scheduler message to OpsGenie as a new alert. Each call builds a fresh client from the
 * injected timeouts, the root URI, and the channel config's proxy and API key. It then creates the
 * alert under a random alias and uploads every message attachment against that same alias.
 * Attachments are first written into a temporary directory named after the alias, and that
 * directory is deleted after the uploads whether they succeed or fail. Library and I/O errors are
 * rethrown as MessageChannelException, and a constructed client is always closed.
 */
package com.selnotec.core.message.channel.incident_mgmt.opsgenie;

import com.ifountain.opsgenie.client.OpsGenieClient;
import com.ifountain.opsgenie.client.OpsGenieClientException;
import com.ifountain.opsgenie.client.model.customer.AddAlertAttachmentRequest;
import com.ifountain.opsgenie.client.swagger.ApiException;
import com.ifountain.opsgenie.client.swagger.api.AlertApi;
import com.ifountain.opsgenie.client.swagger.model.CreateAlertRequest;
import com.ifountain.opsgenie.client.util.ClientConfiguration;
import com.ifountain.opsgenie.client.util.ClientProxyConfiguration;
import com.selnotec.common.io.IOUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGeniePriority;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Message channel for OpsGenie incident management service.
 */
public class OpsGenieMessageChannel
    extends AbstractMessageChannel<OpsGenieConfig>
{

  // -------------------------------------------------------------------------------------------------------------------
  // Class variables
  // -------------------------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( OpsGenieMessageChannel.class );

  // -------------------------------------------------------------------------------------------------------------------
  // Instance variables
  // -------------------------------------------------------------------------------------------------------------------

  private Long connectTimeout;
  /**
   * Socket timeout handed to every new client; like connectTimeout it is unboxed in sendMessage,
   * so both setters must have been called before the first send.
   */
  private Long soTimeout;
  /**
   * Applied to each client built in sendMessage; setRootUri replaces this default for all later
   * sends.
   */
  private String rootUri = "https://api.opsgenie.com";

  // -------------------------------------------------------------------------------------------------------------------
  // Public methods
  // -------------------------------------------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public void sendMessage( SchedulerConnection connection, Message message, OpsGenieConfig channelConfig )
    throws MessageChannelException
  {
    // Declared outside the try so the finally block can close it; it stays null if configuration
    // fails before the client is constructed, and then nothing is closed.
    OpsGenieClient client = null;

    try
    {
      // configure OpsGenie client

      ClientConfiguration clientConfig = new ClientConfiguration();
      // The Long settings are narrowed to int because ClientConfiguration takes int timeouts.
      clientConfig.setConnectionTimeout( connectTimeout.intValue() );
      clientConfig.setSocketTimeout( soTimeout.intValue() );

      HttpProxy httpProxy = channelConfig.getProxy();

      // The proxy is optional; without one the client connects directly.
      if ( httpProxy != null )
      {
        ClientProxyConfiguration clientProxyConfig =
          new ClientProxyConfiguration( httpProxy.getHost(), httpProxy.getPort() );
        // Basic proxy authentication is always configured when a proxy is present, using whatever
        // username and password the config holds.
        clientProxyConfig.setProxyProtocol( httpProxy.getType().value() );
        clientProxyConfig.setAuthType( ClientProxyConfiguration.AuthType.BASIC );
        clientProxyConfig.setProxyUsername( httpProxy.getUsername() );
        clientProxyConfig.setProxyPassword( httpProxy.getPassword() );

        clientConfig.setClientProxyConfiguration( clientProxyConfig );
      }

      client = new OpsGenieClient( clientConfig );
      client.setRootUri( rootUri );
      client.setApiKey( channelConfig.getApiKey() );

      // prepare and send alert request to OpsGenie

      CreateAlertRequest request = new CreateAlertRequest();

      // The alert is created under this alias and later addressed by it, so attachments reach the
      // new alert without reading any id back from createAlert; the same value also names the
      // temporary directory.
      String alertId = UUID.randomUUID().toString();

      request.setAlias( alertId );
      // The message subject becomes the alert's short message and the body becomes its longer
      // description.
      request.setMessage( message.getSubject() );
      request.setDescription( message.getBody() );
      request.setActions( channelConfig.getAction() );
      request.setEntity( channelConfig.getEntity() );
      // Throws MessageChannelException for a priority outside P1 to P5, before anything is sent.
      request.setPriority( convertPriority( channelConfig.getPriority() ) );
      request.setSource( channelConfig.getSource() );
      request.setTags( channelConfig.getTag() );

      try
      {
        // If createAlert throws, no attachments are written or uploaded.
        AlertApi alertApi = client.alertV2();
        alertApi.createAlert( request );

        // attach message attachments to the alert

        if ( !message.getAttachment().isEmpty() )
        {
          // Created only when there is at least one attachment, so plain messages never touch the
          // file system.
          File tempDir = createTempDir( alertId );

          try
          {
            for ( MessageAttachment attachment : message.getAttachment() )
            {
              AddAlertAttachmentRequest attachRequest = new AddAlertAttachmentRequest();
              attachRequest.setApiKey( channelConfig.getApiKey() );
              // Must match the alias set on the alert request; the attachment is routed to the
              // alert by that alias.
              attachRequest.setAlertIdentifierType( AddAlertAttachmentRequest.AlertIdentifierType.ALIAS );
              attachRequest.setAlertIdentifier( alertId );

              File attachFile = exportToFile( tempDir, attachment );
              attachRequest.setFile( attachFile );
              // The attachment's own name is used both as the local file name and as the name sent
              // with the upload.
              attachRequest.setIndexFile( attachment.getName() );

              client.addAlertAttachment( attachRequest );
            }
          }
          finally
          {
            // Runs even when an upload throws, so no partially exported files are left behind
            // after a failed send.
            IOUtils.delete( tempDir );
          }
        }
      }
      catch ( ApiException e )
      {
        // The API error code is put into the message so failures of alert creation can be told
        // apart.
        throw new MessageChannelException( "Error sending message to OpsGenie. Error code: " + e.getCode(), e );
      }
      catch ( OpsGenieClientException e )
      {
        throw new MessageChannelException( "Error sending message to OpsGenie. Error code: " + e.getCode(), e );
      }
      catch ( ParseException | IOException e )
      {
        // Covers failures while writing attachment files or preparing their uploads, such as a
        // temporary directory that cannot be created.
        throw new MessageChannelException( "Error sending message to OpsGenie. Error: " + e.getMessage(), e );
      }
    }
    finally
    {
      if ( client != null )
      {
        // Releases the client's connections after success and after every failure path above.
        client.close();
      }
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Getters & setters
  // -------------------------------------------------------------------------------------------------------------------

  @Required
  public void setConnectTimeout( Long connectTimeout )
  {
    // @Required makes Spring reject a bean definition that never sets this value.
    this.connectTimeout = connectTimeout;
  }

  @Required
  public void setSoTimeout( Long soTimeout )
  {
    this.soTimeout = soTimeout;
  }

  public void setRootUri( String rootUri )
  {
    this.rootUri = rootUri;
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Private methods
  // -------------------------------------------------------------------------------------------------------------------

  private CreateAlertRequest.PriorityEnum convertPriority( OpsGeniePriority priority )
  {
    // One-to-one mapping of the domain priority to the client enum; for example P3 becomes
    // PriorityEnum.P3.
    switch ( priority )
    {
      case P1:
        return CreateAlertRequest.PriorityEnum.P1;

      case P2:
        return CreateAlertRequest.PriorityEnum.P2;

      case P3:
        return CreateAlertRequest.PriorityEnum.P3;

      case P4:
        return CreateAlertRequest.PriorityEnum.P4;

      case P5:
        return CreateAlertRequest.PriorityEnum.P5;

      default:
        throw new MessageChannelException( "Unsupported OpsGenie alert priority: " + priority );
    }
  }

  private File createTempDir( String alertId )
    throws IOException
  {
    // The directory is named by the alert alias, so concurrent sends use separate directories.
    File dir = new File( IOUtils.getTempDir(), alertId );

    // mkdirs returns false both when creation fails and when the directory already exists, and
    // either case aborts the attachment step.
    if ( !dir.mkdirs() )
    {
      throw new IOException( "Error creating directory: " + dir );
    }

    return dir;
  }

  private File exportToFile( File dir, MessageAttachment attachment )
    throws IOException
  {
    // Attachments with the same name resolve to the same path inside the directory.
    File file = new File( dir, attachment.getName() );
    // Backup cleanup for the file if the directory deletion in sendMessage does not remove it.
    file.deleteOnExit();

    IOUtils.writeFully( file, attachment.getContents() );
    return file;
  }
}
