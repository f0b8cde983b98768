/*
 * Delivers a message to a Slack incoming webhook as a JSON POST. sendMessage first builds the
 * payload in prepareJsonRequestData: the trimmed text, an optional channel, bot username and icon,
 * the markdown flag, and one attachment entry per message attachment with an encrypted download
 * link. sendJsonRequest then posts it through Apache HttpClient's fluent API, applying the
 * injected timeouts and an optional proxy from the channel config. Download links start from the
 * deployment's application URL plus an injected relative path. When that URL is unavailable, the
 * links are left out and a localized warning is appended to the text instead. Errors are wrapped
 * in MessageChannelException.
 */
package com.selnotec.core.message.channel.collaboration.slack;

import com.selnotec.common.CommonConst;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializerException;
import com.selnotec.common.text.MacroExpander;
import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.WebUtils;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;
import com.selnotec.core.deployment.IDeploymentInfoService;
import com.selnotec.core.json.SelnoTecJsonSerializer;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.collaboration.SlackConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

public class SlackMessageChannel
  extends AbstractMessageChannel<SlackConfig>
{
  private static final Logger log = LoggerFactory.getLogger( SlackMessageChannel.class );

  /**
   * Relative path joined to the application URL in getAbsoluteAttachmentDownloadUrl. The joined
   * URL is then macro-expanded with an ENCRYPTED_PARAM value for each attachment.
   */
  private String attachmentDownloadUrl;

  /**
   * Used only when a channel config picks the configured icon rather than the default or a custom
   * one.
   */
  private String configuredSlackBotIconUrl;
  /**
   * Used only when a channel config picks the configured username rather than the default or a
   * custom one.
   */
  private String configuredSlackBotUsername;

  /**
   * Connection timeout passed to the fluent Request; null leaves HttpClient's default in place.
   */
  private Long connectTimeout;

  private IDeploymentInfoService deploymentInfoService;

  private MessageSource messageSource;

  private RequestParamEncryptor requestParamEncryptor;

  /**
   * Socket read timeout passed to the fluent Request; null leaves HttpClient's default in place.
   */
  private Long soTimeout;

  /**
   * Sends the provided message represented by {@code Message} to the target message channel
   * represented by {@code SlackConfig}.
   *
   * @param connection       A {@code SchedulerConnection} if called in context of a scheduler connection;
   *                         {@code null} otherwise.
   * @param message          Message to send.
   * @param channelConfig    Message channel configuration.
   *
   * @throws com.selnotec.core.message.channel.MessageChannelException in case of error.
   */
  @Override
  public void sendMessage( SchedulerConnection connection, Message message, SlackConfig channelConfig )
    throws MessageChannelException
  {
    // The payload is built completely before any network call, so encryption or serialization
    // failures abort without contacting Slack.
    String jsonRequestData = prepareJsonRequestData( connection, message, channelConfig );
    sendJsonRequest( jsonRequestData, channelConfig );
  }

  /**
   * Sets the URL for downloading Slack message attachments from SelnoTec.
   * The URL must be relative to the application context root.
   *
   * @param attachmentDownloadUrl URL for downloading Slack message attachments from SelnoTec.
   */
  @Required
  public void setAttachmentDownloadUrl( String attachmentDownloadUrl )
  {
    this.attachmentDownloadUrl = attachmentDownloadUrl;
  }

  @Required
  public void setConfiguredSlackBotIconUrl( String configuredSlackBotIconUrl )
  {
    this.configuredSlackBotIconUrl = configuredSlackBotIconUrl;
  }

  @Required
  public void setConfiguredSlackBotUsername( String configuredSlackBotUsername )
  {
    this.configuredSlackBotUsername = configuredSlackBotUsername;
  }

  @Required
  public void setConnectTimeout( Long connectTimeout )
  {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Sets the deployment info service.
   *
   * @param deploymentInfoService Deployment info service.
   */
  @Required
  public void setDeploymentInfoService( IDeploymentInfoService deploymentInfoService )
  {
    this.deploymentInfoService = deploymentInfoService;
  }

  @Required
  public void setMessageSource( MessageSource messageSource )
  {
    this.messageSource = messageSource;
  }

  @Required
  public void setRequestParamEncryptor( RequestParamEncryptor requestParamEncryptor )
  {
    this.requestParamEncryptor = requestParamEncryptor;
  }

  @Required
  public void setSoTimeout( Long soTimeout )
  {
    this.soTimeout = soTimeout;
  }

  /**
   * Returns null when the deployment service has no application URL. Callers read null as "send no
   * download links".
   */
  private URL getAbsoluteAttachmentDownloadUrl()
  {
    URL applicationUrl = deploymentInfoService.getApplicationUrl();

    if ( applicationUrl == null )
    {
      // an application URL cannot be constructed
      return null;
    }

    String downloadUrl = applicationUrl.toString();

    // Drops one trailing slash before appending the relative path. For example, ".../app/" plus
    // "/dl" gives ".../app/dl", not ".../app//dl".
    if ( downloadUrl.endsWith( "/" ) )
    {
      downloadUrl = downloadUrl.substring( 0, downloadUrl.length() - 1 );
    }

    downloadUrl = downloadUrl + this.attachmentDownloadUrl;

    return WebUtils.normalizeUrl( downloadUrl );
  }

  private String prepareJsonRequestData( SchedulerConnection connection, Message message, SlackConfig channelConfig )
  {
    JsonDataMap jsonRequest = new JsonDataMap();

    String text = message.getBody();

    // The warning below is appended after trimming, so it is always separated from the body by
    // exactly two newlines.
    text = text.trim();

    // check if the application URL can be constructed at this time
    URL absoluteAttachmentDownloadUrl = getAbsoluteAttachmentDownloadUrl();

    // add a warning that the attachment download links won't be sent if
    // the message contains at least one attachment and the application URL
    // is not available
    List<MessageAttachment> attachments = message.getAttachment();

    // The warning depends only on attachments and the URL, not on the connection. The formatting
    // flag picks a Markdown or plain variant, both looked up in Locale.US.
    if ( !attachments.isEmpty() && absoluteAttachmentDownloadUrl == null )
    {
      // append a message saying that attachment download links could not be sent
      text = text + CommonConst.NL + CommonConst.NL;

      if ( channelConfig.isMessageFormattingEnabled() )
      {
        text = text + messageSource.getMessage( SlackMessageChannel.class.getName() + ".noAttachmentDownloadLinksWarning", null, Locale.US );
      }
      else
      {
        text = text + messageSource.getMessage( SlackMessageChannel.class.getName() + ".noAttachmentDownloadLinksWarningNoFormatting", null, Locale.US );
      }
    }

    jsonRequest.put( "text", text );

    // A blank channel is omitted, so the webhook's own target channel is used.
    if ( StringUtils.isNotBlank( channelConfig.getChannel() ) )
    {
      jsonRequest.put( "channel", channelConfig.getChannel() );
    }

    // Username precedence: the default flag wins and sends no username, then the configured name,
    // then the custom name. A blank result is left out of the payload.
    String username = null;

    if ( !channelConfig.isUseDefaultBotUsername() )
    {
      if ( channelConfig.isUseConfiguredBotUsername() )
      {
        username = this.configuredSlackBotUsername;
      }
      else if ( channelConfig.isUseCustomBotUsername() )
      {
        username = channelConfig.getCustomBotUsername();
      }
    }

    if ( StringUtils.isNotBlank( username ) )
    {
      jsonRequest.put( "username", username );
    }

    // The icon follows the same precedence as the username: default, then configured, then custom.
    // A blank URL is omitted.
    String iconUrl = null;

    if ( !channelConfig.isUseDefaultBotIcon() )
    {
      if ( channelConfig.isUseConfiguredBotIcon() )
      {
        iconUrl = this.configuredSlackBotIconUrl;
      }
      else if ( channelConfig.isUseCustomBotIcon() )
      {
        iconUrl = channelConfig.getCustomBotIconUrl();
      }
    }

    if ( StringUtils.isNotBlank( iconUrl ) )
    {
      jsonRequest.put( "icon_url", iconUrl );
    }

    jsonRequest.put( "mrkdwn", channelConfig.isMessageFormattingEnabled() );

    // Attachments are listed only with a connection, because each download token embeds the
    // connection ID. Without one, the payload has no attachments key even when a download URL
    // exists.
    if ( !attachments.isEmpty() && connection != null )
    {
      List<JsonDataMap> jsonAttachments = new ArrayList<>( attachments.size() );

      // One expander with '%' as the macro delimiter is reused for every attachment.
      MacroExpander macroExpander = new MacroExpander( '%' );

      for ( MessageAttachment attachment : attachments )
      {
        Long attachmentId = attachment.getId();
        String attachmentName = attachment.getName();

        JsonDataMap jsonAttachment = new JsonDataMap();
        jsonAttachment.put( "fallback", attachmentName );
        jsonAttachment.put( "title", attachmentName );
        // Tells Slack to apply Markdown to the attachment's title and text fields.
        jsonAttachment.put( "mrkdwn_in", Arrays.asList( "title", "text" ) );

        // Without a download URL, the attachment is still listed by name, but has no link and no
        // color.
        if ( absoluteAttachmentDownloadUrl != null )
        {
          // The plaintext token joins the connection ID, the attachment ID and a fixed action; for
          // example, connection 7 and attachment 42 give "7|42|download".
          String plainParamValue = connection.getId() + "|" + attachmentId + "|download";

          try
          {
            String encryptedParamValue = this.requestParamEncryptor.encrypt( plainParamValue );

            Map<String, Object> macros = new HashMap<>();
            // The encrypted token is URL-encoded as UTF-8 so any character it contains can sit
            // inside the link.
            macros.put( "ENCRYPTED_PARAM", URLEncoder.encode( encryptedParamValue, StandardCharsets.UTF_8.name() ) );

            String expandedAttachmentDownloadUrl =
              macroExpander.expandMacros( absoluteAttachmentDownloadUrl.toString(), macros );

            jsonAttachment.put( "title_link", expandedAttachmentDownloadUrl );

            jsonAttachment.put( "color", "#007AC0" );
          }
          catch ( Exception e )
          {
            // Any failure here aborts the whole message, not just this attachment.
            throw new MessageChannelException( "Error preparing message attachment download link URL.", e );
          }
        }

        jsonAttachments.add( jsonAttachment );
      }

      jsonRequest.put( "attachments", jsonAttachments );
    }

    try
    {
      return SelnoTecJsonSerializer.INSTANCE.serializeObject( jsonRequest );
    }
    catch ( JsonSerializerException e )
    {
      throw new MessageChannelException( "Error preparing JSON request data.", e );
    }
  }

  private void sendJsonRequest( String jsonData, SlackConfig channelConfig )
  {
    // Posts to the webhook URL held in the channel config.
    Request httpPostRequest = Request.Post( channelConfig.getWebhookUrl() );

    if ( this.connectTimeout != null )
    {
      httpPostRequest.connectTimeout( this.connectTimeout.intValue() );
    }

    if ( this.soTimeout != null )
    {
      httpPostRequest.socketTimeout( this.soTimeout.intValue() );
    }

    httpPostRequest.bodyString( jsonData, ContentType.APPLICATION_JSON.withCharset( StandardCharsets.UTF_8 ) );

    // A fresh Executor is created per send, so proxy credentials registered on it apply only to
    // this request.
    Executor executor = Executor.newInstance();

    // set HTTP proxy and, optionally, its credentials
    HttpProxy httpProxy = channelConfig.getProxy();

    if ( httpProxy != null )
    {
      // The proxy type's value becomes the scheme of the proxy host.
      HttpHost httpProxyHost = new HttpHost( httpProxy.getHost(), httpProxy.getPort(), httpProxy.getType().value() );

      httpPostRequest.viaProxy( httpProxyHost );

      String httpProxyUsername = httpProxy.getUsername();
      String httpProxyPassword = httpProxy.getPassword();

      // Credentials are registered only when both username and password are non-blank. Preemptive
      // proxy auth sends them with the first request instead of waiting for a challenge.
      if ( StringUtils.isNotBlank( httpProxyUsername ) && StringUtils.isNotBlank( httpProxyPassword ) )
      {
        executor.auth( httpProxyHost, httpProxyUsername, httpProxyPassword ).authPreemptiveProxy( httpProxyHost );
      }
    }

    try
    {
      Response response = executor.execute( httpPostRequest );

      response.handleResponse(
        httpResponse -> {
          String innerResponseText = null;

          HttpEntity httpEntity = httpResponse.getEntity();

          if ( httpEntity != null )
          {
            InputStream ins = null;

            try
            {
              ContentType contentType = ContentType.getOrDefault( httpEntity );

              // Decodes the body with the charset named in Content-Type, falling back to
              // ISO-8859-1 when none is declared.
              Charset contentCharset =
                contentType.getCharset() == null ? StandardCharsets.ISO_8859_1 : contentType.getCharset();

              ins = httpEntity.getContent();

              innerResponseText = IOUtils.readFully( ins, contentCharset.name() );
            }
            finally
            {
              IOUtils.close( ins );
            }
          }

          StatusLine statusLine = httpResponse.getStatusLine();

          int statusCode = statusLine.getStatusCode();

          // Only 2xx counts as success. Any other status throws with the response body and the
          // status line, so the caller sees Slack's error text.
          if ( statusCode >= 200 && statusCode < 300 )
          {
            return innerResponseText;
          }
          else
          {
            throw new MessageChannelException(
              "Slack server returned error: " + innerResponseText + " [" + statusLine + "]" );
          }
        }
      );
    }
    catch ( IOException e )
    {
      // I/O failures on the connection or while reading the response are wrapped with a fixed
      // message.
      throw new MessageChannelException( "Error sending message to Slack.", e );
    }
  }
}
