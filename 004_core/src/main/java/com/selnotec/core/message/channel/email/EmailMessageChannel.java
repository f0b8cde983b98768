/*
 * Sends a message by SMTP through Spring's JavaMailSenderImpl, built per call from the channel
 * config's host, port, credentials and TLS flag plus the injected timeouts and debug flag. A
 * MimeMessagePreparator then fills a multipart UTF-8 message with sender, one recipient, subject,
 * plain body and each attachment. It also sets a custom header when the message has an ID. Mail
 * failures are reduced to their root cause and rethrown as MessageChannelException.
 */
package com.selnotec.core.message.channel.email;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.email.EmailConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;

public class EmailMessageChannel
  extends AbstractMessageChannel<EmailConfig>
{
  private static final Logger log = LoggerFactory.getLogger( EmailMessageChannel.class );

  /**
   * Custom header carrying the message's ID; it is set only when the ID is non-null.
   */
  private static final String X_HEADER_MESSAGE_ID = "X-SelnoTec-Message-ID";

  private Long connectTimeout;

  /**
   * Copied into the JavaMail "mail.debug" property on every send.
   */
  private boolean debug;

  private Long soTimeout;

  private Long writeTimeout;

  public boolean isDebug()
  {
    return debug;
  }

  @Required
  public void setDebug( boolean debug )
  {
    this.debug = debug;
  }

  @Override
  public void sendMessage( SchedulerConnection connection, final Message message, EmailConfig channelConfig )
    throws MessageChannelException
  {
    String smtpHost = channelConfig.getSmtpHost();
    Integer smtpPort = channelConfig.getSmtpPort();

    String smtpUsername = channelConfig.getSmtpUsername();
    String smtpPassword = channelConfig.getSmtpPassword();

    final String fromAddr = channelConfig.getSender();

    // A new sender per call keeps one config's host, credentials and properties from carrying over
    // to the next send.
    JavaMailSenderImpl sender = new JavaMailSenderImpl();
    sender.setHost( smtpHost );
    sender.setPort( smtpPort );

    // Username and password are set independently, but authentication is only switched on below
    // when both are non-blank.
    if ( StringUtils.isNotBlank( smtpUsername ) )
    {
      sender.setUsername( smtpUsername );
    }

    if ( StringUtils.isNotBlank( smtpPassword ) )
    {
      sender.setPassword( smtpPassword );
    }

    Properties javaMailProperties = new Properties();
    // The three timeouts are written as strings, which is the form JavaMail reads from its
    // properties.
    javaMailProperties.put( "mail.smtp.connectiontimeout", Long.toString( this.connectTimeout ) );
    javaMailProperties.put( "mail.smtp.timeout", Long.toString( this.soTimeout ) );
    javaMailProperties.put( "mail.smtp.writetimeout", Long.toString( this.writeTimeout ) );

    if ( StringUtils.isNotBlank( smtpUsername ) && StringUtils.isNotBlank( smtpPassword ) )
    {
      // With TLS on, the auth flag goes under the smtps prefix; otherwise it goes under smtp.
      if ( channelConfig.isSmtpTlsEnabled() )
      {
        javaMailProperties.setProperty( "mail.smtps.auth", "true" );
      }
      else
      {
        javaMailProperties.setProperty( "mail.smtp.auth", "true" );
      }
    }

    // TLS sets direct SSL and also makes STARTTLS enabled and required; without TLS none of these
    // are set.
    if ( channelConfig.isSmtpTlsEnabled() )
    {
      javaMailProperties.setProperty( "mail.smtp.ssl.enable", "true" );
      javaMailProperties.setProperty( "mail.smtp.starttls.enable", "true" );
      javaMailProperties.setProperty( "mail.smtp.starttls.required", "true" );
    }

    javaMailProperties.put( "mail.debug", Boolean.toString( this.debug ) );

    sender.setJavaMailProperties( javaMailProperties );

    try
    {
      sender.send( new MimeMessagePreparator()
      {
        public void prepare( MimeMessage mimeMessage )
          throws Exception
        {
          if ( message.getId() != null )
          {
            // set the message ID header
            mimeMessage.setHeader( X_HEADER_MESSAGE_ID, message.getId().toString() );
          }

          // Multipart mode is required for addAttachment; UTF-8 applies to the subject and text.
          MimeMessageHelper helper = new MimeMessageHelper( mimeMessage, true, StandardCharsets.UTF_8.name() );

          helper.setFrom( fromAddr );

          helper.addTo( message.getToAddr() );

          helper.setSubject( message.getSubject() );

          // The single-argument setText sends the body as plain text, not HTML.
          helper.setText( message.getBody() );

          for ( MessageAttachment attachment : message.getAttachment() )
          {
            // Built as e.g. "text/csv; charset=ISO-8859-1". The contents are written in the
            // declared charset, or as UTF-8 bytes when none is declared.
            StringBuilder contentType = new StringBuilder( attachment.getMimeType() );

            boolean encodingDeclared = StringUtils.isNotBlank( attachment.getEncoding() );
            // An unknown encoding name makes Charset.forName throw inside prepare. Spring wraps
            // that as a MailException, which the catch below handles.
            Charset attachmentCharset = encodingDeclared ? Charset.forName( attachment.getEncoding() ) : StandardCharsets.UTF_8;

            if ( encodingDeclared )
            {
              contentType.append( "; charset=" ).append( attachment.getEncoding() );
            }

            // The source is a lambda, so each read re-encodes the contents into a fresh stream
            // rather than sharing one that was already consumed.
            helper.addAttachment( attachment.getName(),
              () -> new ByteArrayInputStream( attachment.getContents().getBytes( attachmentCharset ) ),
              contentType.toString()
            );
          }
        }
      } );
    }
    catch ( MailException e )
    {
      // Uses the innermost cause, such as an SMTP or socket error, so the reported text names the
      // real failure rather than Spring's wrapper.
      Throwable rootCause = CommonUtils.getRootCause( e );

      throw new MessageChannelException(
        "Error sending mail message. Error cause: " + rootCause.getMessage(), rootCause );
    }
  }

  @Required
  public void setConnectTimeout( Long connectTimeout )
  {
    this.connectTimeout = connectTimeout;
  }

  @Required
  public void setSoTimeout( Long soTimeout )
  {
    this.soTimeout = soTimeout;
  }

  @Required
  public void setWriteTimeout( Long writeTimeout )
  {
    this.writeTimeout = writeTimeout;
  }
}
