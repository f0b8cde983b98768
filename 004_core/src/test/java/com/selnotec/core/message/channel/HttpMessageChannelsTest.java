/*
 * Drives each HTTP-based channel against a local stub of its service and checks what the stub
 * recorded. It then makes the stub refuse a send and expects MessageChannelException. Each stub is
 * opened in try-with-resources and closed when its test ends. Channels are wired by hand through
 * setters, with their service URLs pointed at the stub. The Slack and HipChat channels also get a
 * deployment-info stub, a message bundle and a parameter encryptor, which they use to build
 * attachment download links. The Jira and OpsGenie channels get finite timeouts.
 */
package com.selnotec.core.message.channel;

import static com.selnotec.core.message.channel.ChannelTestMessages.ATTACHMENT_CONTENTS;
import static com.selnotec.core.message.channel.ChannelTestMessages.ATTACHMENT_NAME;
import static com.selnotec.core.message.channel.ChannelTestMessages.BODY;
import static com.selnotec.core.message.channel.ChannelTestMessages.SUBJECT;
import static com.selnotec.core.message.channel.ChannelTestMessages.connection;
import static com.selnotec.core.message.channel.ChannelTestMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.common.web.stripes.type.RequestParamEncryptor;
import com.selnotec.core.deployment.IDeploymentInfoService;
import com.selnotec.core.message.channel.collaboration.hipchat.HipChatMessageChannel;
import com.selnotec.core.message.channel.collaboration.slack.SlackMessageChannel;
import com.selnotec.core.message.channel.incident_mgmt.jira.JiraMessageChannel;
import com.selnotec.core.message.channel.incident_mgmt.opsgenie.OpsGenieMessageChannel;
import com.selnotec.core.message.channel.sms.clickatell.ClickatellCentralMessageChannel;
import com.selnotec.core.message.channel.sms.clickatell.ClickatellPlatformMessageChannel;
import com.selnotec.core.message.channel.sms.clockwork.ClockworkMessageChannel;
import com.selnotec.core.message.channel.sms.nexmo.NexmoMessageChannel;
import com.selnotec.domain.model.deployment.DeploymentInfo;
import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.ProxyType;
import com.selnotec.domain.model.message.channel.collaboration.HipChatConfig;
import com.selnotec.domain.model.message.channel.collaboration.SlackConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGeniePriority;
import com.selnotec.domain.model.message.channel.sms.ClickatellCentralConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellPlatformConfig;
import com.selnotec.domain.model.message.channel.sms.ClockworkConfig;
import com.selnotec.domain.model.message.channel.sms.NexmoConfig;
import com.selnotec.stub.msgservices.ReceivedMessage;
import com.selnotec.stub.msgservices.SaasServices;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * The channels of the HTTP services against their receiving ends in stubs/message-services.
 */
class HttpMessageChannelsTest
{
  /**
   * Answers only the application URL. A null argument stands for a server with no configured
   * address, and a malformed URL fails as IllegalStateException.
   */
  private static IDeploymentInfoService deploymentInfo( String applicationUrl )
  {
    return new IDeploymentInfoService()
    {
      @Override
      public URL getApplicationUrl()
      {
        try
        {
          return applicationUrl == null ? null : new URL( applicationUrl );
        }
        catch ( Exception e )
        {
          throw new IllegalStateException( e );
        }
      }

      @Override
      public DeploymentInfo getDeploymentInfo()
      {
        // Returns null; these tests supply only the application URL.
        return null;
      }
    };
  }

  /**
   * Loads the "messages" bundle from the classpath, read as UTF-8, and the chat channels take it
   * as their text source.
   */
  private static ResourceBundleMessageSource messages()
  {
    ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
    messageSource.setBasename( "messages" );
    messageSource.setDefaultEncoding( "UTF-8" );
    return messageSource;
  }

  @Test
  void slackGetsTheTextAndAnAttachmentLink()
    throws Exception
  {
    try ( SaasServices.Slack slack = new SaasServices.Slack() )
    {
      SlackMessageChannel channel = new SlackMessageChannel();
      // %ENCRYPTED_PARAM% marks where the encrypted attachment reference goes in the link.
      channel.setAttachmentDownloadUrl( "/message/attachment/download?p=%ENCRYPTED_PARAM%" );
      channel.setConfiguredSlackBotUsername( "SelnoTec" );
      channel.setConfiguredSlackBotIconUrl( "" );
      // The application URL ends in a slash and the link path starts with one. The asserted link
      // still has a single slash between them, so the channel joins the two without doubling it.
      channel.setDeploymentInfoService( deploymentInfo( "http://selnotec.example.com:8080/" ) );
      channel.setMessageSource( messages() );
      channel.setRequestParamEncryptor( new RequestParamEncryptor() );

      SlackConfig config = new SlackConfig();
      config.setWebhookUrl( slack.webhookUrl() );
      config.setChannel( "#ops" );
      // With the default bot name off and the configured one on, the username field must carry the
      // name set on the channel.
      config.setUseDefaultBotUsername( false );
      config.setUseConfiguredBotUsername( true );
      config.setUseDefaultBotIcon( true );
      // Formatting is off, so the text arrives exactly as the message body.
      config.setMessageFormattingEnabled( false );
      // A connection is passed here; the refused send below passes null instead.
      channel.sendMessage( connection(), message( null ), config );

      ReceivedMessage received = slack.received().get( 0 );
      assertEquals( "#ops", received.recipient );
      assertEquals( BODY, received.text );
      assertEquals( "SelnoTec", received.fields.get( "username" ) );
      // Only the link's prefix is checked, because the rest is the encrypted parameter.
      assertTrue( received.attachments.get( ATTACHMENT_NAME ).startsWith( "http://selnotec.example.com:8080/message/attachment/download?p=" ) );

      // without the server's address: the warning instead of links
      channel.setDeploymentInfoService( deploymentInfo( null ) );
      // Without an address the message is still sent, and its text ends with the warning.
      channel.sendMessage( connection(), message( null ), config );
      assertTrue( slack.received().get( 1 ).text.endsWith( "no download links could be made: the server's address is not configured." ) );

      // The stub refuses an unknown webhook path, and the channel turns that into
      // MessageChannelException.
      config.setWebhookUrl( slack.baseUrl() + "/services/unknown" );
      assertThrows( MessageChannelException.class, () -> channel.sendMessage( null, message( null ), config ) );
    }
  }

  @Test
  void hipChatGetsTheTextInItsRoom()
    throws Exception
  {
    try ( SaasServices.HipChat hipChat = new SaasServices.HipChat() )
    {
      HipChatMessageChannel channel = new HipChatMessageChannel();
      // The stub's own URL template takes the place of the service URL.
      channel.setServiceUrl( hipChat.serviceUrlTemplate() );
      channel.setAttachmentDownloadUrl( "/message/attachment/download?p=%ENCRYPTED_PARAM%" );
      // There is no trailing slash this time, and the link below still has exactly one slash
      // before the path.
      channel.setDeploymentInfoService( deploymentInfo( "http://selnotec.example.com:8080" ) );
      channel.setMessageSource( messages() );
      channel.setRequestParamEncryptor( new RequestParamEncryptor() );

      HipChatConfig config = new HipChatConfig();
      config.setAuthToken( SaasServices.HipChat.TOKEN );
      config.setRoom( "ops" );
      config.setMessageFormat( "html" );
      // With the HTML format and this flag, each newline in the body becomes <br/>, and a blank
      // line of two <br/> then precedes the attachment link.
      config.setReplaceEolWithBrInHtml( true );
      config.setMessageColor( "red" );
      channel.sendMessage( connection(), message( null ), config );

      ReceivedMessage received = hipChat.received().get( 0 );
      assertEquals( "ops", received.recipient );
      assertTrue( received.text.startsWith( BODY.replace( "\n", "<br/>" ) + "<br/><br/><a href=\"http://selnotec.example.com:8080/message/attachment/download?p=" ) );
      // Each link is an anchor named after the attachment and followed by a space, so the text
      // ends with that space.
      assertTrue( received.text.endsWith( "\">" + ATTACHMENT_NAME + "</a> " ) );
      assertEquals( "red", received.fields.get( "color" ) );

      // A wrong token makes the stub refuse the send.
      config.setAuthToken( "wrong" );
      assertThrows( MessageChannelException.class, () -> channel.sendMessage( null, message( null ), config ) );
    }
  }

  @Test
  void jiraGetsAnIssueWithTheAttachmentThroughAProxyWithoutCredentials()
    throws Exception
  {
    try ( SaasServices.Jira jira = new SaasServices.Jira() )
    {
      JiraMessageChannel channel = new JiraMessageChannel();
      channel.setConnectTimeout( 5000L );
      channel.setSoTimeout( 5000L );

      JiraConfig config = new JiraConfig();
      // the receiving end is the proxy: the target itself is a closed local port
      config.setBaseUrl( "http://127.0.0.1:" + ChannelTestMessages.closedPort() + "/" );
      HttpProxy proxy = new HttpProxy();
      proxy.setType( ProxyType.HTTP );
      proxy.setHost( "127.0.0.1" );
      // Takes the stub's port from its base URL. The greedy .* strips everything up to the last
      // colon, so a URL ending in ":41234" leaves "41234". This works only while the base URL has
      // no path after the port.
      proxy.setPort( Integer.parseInt( jira.baseUrl().replaceFirst( ".*:", "" ) ) );
      config.setProxy( proxy );
      config.setUsername( SaasServices.Jira.USER );
      config.setApiToken( SaasServices.Jira.TOKEN );
      config.setProjectKey( "OPS" );
      // The stub records "Bug" for this configured "BUG", as the assertion below shows.
      config.setIssueType( "BUG" );
      // The send reaches the stub only through the proxy, because nothing listens on the base
      // URL's own port.
      channel.sendMessage( null, message( null ), config );

      ReceivedMessage issue = jira.received().get( 0 );
      assertEquals( "OPS", issue.recipient );
      assertEquals( SUBJECT, issue.subject );
      assertEquals( BODY, issue.text );
      assertEquals( "Bug", issue.fields.get( "issuetype" ) );
      // The attachment arrives whole, as its name mapped to the exact contents.
      assertEquals( Map.of( ATTACHMENT_NAME, ATTACHMENT_CONTENTS ), issue.attachments );

      // An unknown project key makes the stub answer 400, and the exception message reports that
      // status.
      config.setProjectKey( "NOPE" );
      MessageChannelException e = assertThrows( MessageChannelException.class, () -> channel.sendMessage( null, message( null ), config ) );
      assertTrue( e.getMessage().contains( "Jira server returned unexpected HTTP status code: 400" ) );
    }
  }

  @Test
  void opsGenieGetsAnAlertWithTheAttachment()
    throws Exception
  {
    try ( SaasServices.OpsGenie opsGenie = new SaasServices.OpsGenie() )
    {
      OpsGenieMessageChannel channel = new OpsGenieMessageChannel();
      // The root URI points at the stub. Entity, source and tag are set, but only priority,
      // subject, text and attachment are checked.
      channel.setRootUri( opsGenie.baseUrl() );
      channel.setConnectTimeout( 5000L );
      channel.setSoTimeout( 5000L );

      OpsGenieConfig config = new OpsGenieConfig();
      config.setApiKey( SaasServices.OpsGenie.API_KEY );
      config.setEntity( "reports" );
      config.setSource( "SelnoTec" );
      config.setPriority( OpsGeniePriority.P2 );
      config.getTag().add( "quartz" );
      channel.sendMessage( null, message( null ), config );

      ReceivedMessage alert = opsGenie.received().get( 0 );
      assertEquals( SUBJECT, alert.subject );
      assertEquals( BODY, alert.text );
      assertEquals( "P2", alert.fields.get( "priority" ) );
      assertEquals( Map.of( ATTACHMENT_NAME, ATTACHMENT_CONTENTS ), alert.attachments );

      config.setApiKey( "wrong" );
      MessageChannelException e = assertThrows( MessageChannelException.class, () -> channel.sendMessage( null, message( null ), config ) );
      // The wrong key makes the stub answer 401, and the exception message ends with that code.
      assertTrue( e.getMessage().endsWith( "Error code: 401" ) );
    }
  }

  @Test
  void theSmsServicesGetTheTextForTheNumber()
    throws Exception
  {
    // All four stubs are open at once, and try-with-resources closes them in reverse order.
    try ( SaasServices.ClickatellCentral central = new SaasServices.ClickatellCentral();
          SaasServices.ClickatellPlatform platform = new SaasServices.ClickatellPlatform();
          SaasServices.Clockwork clockwork = new SaasServices.Clockwork();
          SaasServices.Nexmo nexmo = new SaasServices.Nexmo() )
    {
      ClickatellCentralMessageChannel centralChannel = new ClickatellCentralMessageChannel();
      centralChannel.setBaseUrl( central.restBaseUrl() );
      ClickatellCentralConfig centralConfig = new ClickatellCentralConfig();
      centralConfig.setApiKey( SaasServices.ClickatellCentral.API_KEY );
      centralConfig.setFrom( "SelnoTec" );
      // Each service gets its own number, so the checks below can tell the four sends apart.
      centralChannel.sendMessage( null, message( "4917012345" ), centralConfig );

      ClickatellPlatformMessageChannel platformChannel = new ClickatellPlatformMessageChannel();
      platformChannel.setBaseUrl( platform.restBaseUrl() );
      ClickatellPlatformConfig platformConfig = new ClickatellPlatformConfig();
      platformConfig.setApiKey( SaasServices.ClickatellPlatform.API_KEY );
      // The platform channel gets only a key, with no sender set.
      platformChannel.sendMessage( null, message( "4917012346" ), platformConfig );

      ClockworkMessageChannel clockworkChannel = new ClockworkMessageChannel();
      clockworkChannel.setServiceUrl( clockwork.sendUrl() );
      ClockworkConfig clockworkConfig = new ClockworkConfig();
      clockworkConfig.setApiKey( SaasServices.Clockwork.API_KEY );
      // Long messages are on and truncation is off for this send.
      clockworkConfig.setLongMessagesEnabled( true );
      clockworkConfig.setMessageTruncatingEnabled( false );
      clockworkChannel.sendMessage( null, message( "4917012347" ), clockworkConfig );

      NexmoMessageChannel nexmoChannel = new NexmoMessageChannel();
      nexmoChannel.setRestBaseUri( nexmo.baseUrl() );
      NexmoConfig nexmoConfig = new NexmoConfig();
      nexmoConfig.setApiKey( SaasServices.Nexmo.API_KEY );
      nexmoConfig.setApiSecret( SaasServices.Nexmo.API_SECRET );
      nexmoConfig.setFrom( "SelnoTec" );
      nexmoChannel.sendMessage( null, message( "4917012348" ), nexmoConfig );

      assertReceived( central.received().get( 0 ), "4917012345" );
      assertEquals( "SelnoTec", central.received().get( 0 ).fields.get( "from" ) );
      // The message's id 42 comes back as the client message id.
      assertEquals( "42", central.received().get( 0 ).fields.get( "clientMessageId" ) );
      assertReceived( platform.received().get( 0 ), "4917012346" );
      assertReceived( clockwork.received().get( 0 ), "4917012347" );
      // Clockwork also receives the message id 42, in its clientid field.
      assertEquals( "42", clockwork.received().get( 0 ).fields.get( "clientid" ) );
      assertReceived( nexmo.received().get( 0 ), "4917012348" );

      // a wrong key: each service refuses, each channel fails
      centralConfig.setApiKey( "wrong" );
      platformConfig.setApiKey( "wrong" );
      clockworkConfig.setApiKey( "wrong" );
      nexmoConfig.setApiKey( "wrong" );
      assertThrows( MessageChannelException.class, () -> centralChannel.sendMessage( null, message( "1" ), centralConfig ) );
      assertThrows( MessageChannelException.class, () -> platformChannel.sendMessage( null, message( "1" ), platformConfig ) );
      MessageChannelException e = assertThrows( MessageChannelException.class, () -> clockworkChannel.sendMessage( null, message( "1" ), clockworkConfig ) );
      // Only Clockwork's error text is checked, and it carries "error code: 2".
      assertTrue( e.getMessage().contains( "error code: 2" ) );
      assertThrows( MessageChannelException.class, () -> nexmoChannel.sendMessage( null, message( "1" ), nexmoConfig ) );
    }
  }

  /**
   * The check all four SMS services share: the number as recipient and the body as text. Sender
   * and id fields are checked per service in the test.
   */
  private static void assertReceived( ReceivedMessage received, String number )
  {
    assertEquals( number, received.recipient );
    assertEquals( BODY, received.text );
  }

}
