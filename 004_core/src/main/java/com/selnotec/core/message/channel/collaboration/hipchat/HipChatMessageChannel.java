/*
 * Posts a message to a HipChat room. sendMessage first builds the complete JSON body in
 * prepareJsonRequestData, then sendJsonRequest posts it to the room URL expanded from the config.
 * The body is the trimmed message text, plus one of two additions for attachments: a warning when
 * the application URL is unknown, or one download link per attachment. Each link carries an
 * encrypted parameter made from the connection id and the attachment id. Settings injected through
 * the setters are shared by every call, while room, token, format and proxy come only from the
 * HipChatConfig argument. Failures surface as MessageChannelException.
 */
package com.selnotec.core.message.channel.collaboration.hipchat;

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
import com.selnotec.domain.model.message.channel.collaboration.HipChatConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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

/**
 * Message channel that posts messages as JSON to a HipChat room.
 */
public class HipChatMessageChannel extends AbstractMessageChannel<HipChatConfig> {

    // ----------------------------------------------------------------------------------------------------------
    // Private static final fields
    // ----------------------------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger( HipChatMessageChannel.class );

    /**
     * Compared with the config's message format: only "html" selects HTML markup, and a missing or
     * any other value gets the plain-text layout.
     */
    private static final String MESSAGE_FORMAT_HTML = "html";
    private static final String MESSAGE_FORMAT_TEXT = "text";

    // ----------------------------------------------------------------------------------------------------------
    // Private fields
    // ----------------------------------------------------------------------------------------------------------

    private String attachmentDownloadUrl;
    /**
     * Connect and socket timeouts in milliseconds for the HTTP client. Null leaves the client's
     * defaults, and a set value is narrowed to int when used.
     */
    private Long connectTimeout;
    private IDeploymentInfoService deploymentInfoService;
    private MessageSource messageSource;
    private RequestParamEncryptor requestParamEncryptor;
    /**
     * Template of the post URL containing the AUTH_TOKEN and ROOM macros, which getServiceUrl
     * fills in on each call.
     */
    private String serviceUrl;
    private Long soTimeout;

    // ----------------------------------------------------------------------------------------------------------
    // Public operations
    // ----------------------------------------------------------------------------------------------------------

    @Override
    public void sendMessage( SchedulerConnection connection, Message message, HipChatConfig channelConfig )
            throws MessageChannelException
    {
        // The JSON is built and serialized completely before any connection is opened, so a
        // formatting failure sends nothing.
        String jsonRequestData = prepareJsonRequestData( connection, message, channelConfig );
        sendJsonRequest( jsonRequestData, channelConfig );
    }

    // ----------------------------------------------------------------------------------------------------------
    // Configuration properties
    // ----------------------------------------------------------------------------------------------------------

    @Required
    public void setAttachmentDownloadUrl( String attachmentDownloadUrl ) {
        this.attachmentDownloadUrl = attachmentDownloadUrl;
    }

    @Required
    public void setConnectTimeout( Long connectTimeout ) {
        this.connectTimeout = connectTimeout;
    }

    @Required
    public void setDeploymentInfoService( IDeploymentInfoService deploymentInfoService ) {
        this.deploymentInfoService = deploymentInfoService;
    }

    @Required
    public void setMessageSource( MessageSource messageSource ) {
        this.messageSource = messageSource;
    }

    @Required
    public void setRequestParamEncryptor( RequestParamEncryptor requestParamEncryptor ) {
        this.requestParamEncryptor = requestParamEncryptor;
    }

    @Required
    public void setServiceUrl( String serviceUrl ) {
        this.serviceUrl = serviceUrl;
    }

    @Required
    public void setSoTimeout( Long soTimeout ) {
        this.soTimeout = soTimeout;
    }

    // ----------------------------------------------------------------------------------------------------------
    // Private operations
    // ----------------------------------------------------------------------------------------------------------

    private URL getAbsoluteAttachmentDownloadUrl() {
        // Null here means the application URL is unknown; the caller then adds the "download not
        // configured" warning instead of links.
        URL applicationUrl = deploymentInfoService.getApplicationUrl();
        if ( applicationUrl == null ) {
            return null;
        }

        String downloadUrl = applicationUrl.toString();

        // One trailing slash is dropped because the configured download path is appended directly.
        // If that path starts with a slash, an application URL ending in "/app/" still yields a
        // single slash before it.
        if ( downloadUrl.endsWith( "/" ) ) {
            downloadUrl = downloadUrl.substring( 0, downloadUrl.length() - 1 );
        }

        downloadUrl += attachmentDownloadUrl;

        // normalize the URL
        return WebUtils.normalizeUrl( downloadUrl );
    }

    private String getServiceUrl( HipChatConfig channelConfig ) {
        Map<String, Object> macros = new HashMap<>();
        // Token and room are encoded before substitution so that characters such as spaces or
        // slashes cannot change the structure of the URL path.
        macros.put( "AUTH_TOKEN", encodeUrlComponent( channelConfig.getAuthToken() ) );
        macros.put( "ROOM", encodeUrlComponent( channelConfig.getRoom() ) );
        MacroExpander macroExpander = new MacroExpander( '%' );
        return macroExpander.expandMacros( serviceUrl, macros );
    }

    private static String encodeUrlComponent( String value ) {
        // URLEncoder does form encoding, which turns a space into "+". Because a plus in a path
        // stays a literal plus, it is replaced with "%20". A real "+" has already become "%2B" and
        // is not touched, so "my room+1" becomes "my%20room%2B1".
        return value == null ? null : URLEncoder.encode( value, StandardCharsets.UTF_8 ).replace( "+", "%20" );
    }

    private String prepareJsonRequestData( SchedulerConnection connection, Message message, HipChatConfig channelConfig ) {
        // main properties
        JsonDataMap jsonRequest = new JsonDataMap();

        String text = message.getBody();
        // Trimming first keeps leading or trailing blank lines of the body from separating it
        // further from the warning or links appended below.
        text = text.trim();

        URL absoluteAttachmentDownloadUrl = getAbsoluteAttachmentDownloadUrl();

        // add "attachment download not configured" warning if necessary
        List<MessageAttachment> attachments = message.getAttachment();
        // With attachments but no application URL, no link can be built, so the message explains
        // why links are missing. The loop below then appends no link text for any attachment.
        if ( !attachments.isEmpty() && ( absoluteAttachmentDownloadUrl == null ) ) {
            if ( MESSAGE_FORMAT_HTML.equals( channelConfig.getMessageFormat() ) ) {
                // append to notification message body
                text += "<br/><br/>";
                text += messageSource.getMessage( HipChatMessageChannel.class.getName() + ".noAttachmentDownloadLinksWarning",
                        null, Locale.US );
            } else {
                text += CommonConst.NL;
                text += CommonConst.NL;
                text += messageSource.getMessage( HipChatMessageChannel.class.getName() + ".noAttachmentDownloadLinksWarningNoFormatting",
                        null, Locale.US );
            }
        }

        // add attachment download links
        if ( !attachments.isEmpty() && ( connection != null ) ) {
            StringBuilder attachmentsText = new StringBuilder();

            MacroExpander macroExpander = new MacroExpander( '%' );

            int processedAttachmentCount = 0;

            // format the attachment download links to the outgoing message
            for ( MessageAttachment attachment : attachments ) {
                Long attachmentId = attachment.getId();
                String attachmentName = attachment.getName();

                if ( absoluteAttachmentDownloadUrl != null ) {
                    // Ties the link to this connection and attachment: connection 7 and attachment
                    // 42 give "7|42|download". The parameter is encrypted, then URL-encoded, so
                    // that whatever characters the encryptor returns stay one URL value.
                    String plainParamValue = connection.getId() + "|" + attachmentId + "|download";
                    try {
                        String encryptedParamValue = requestParamEncryptor.encrypt( plainParamValue );

                        Map<String, Object> macros = new HashMap<>();
                        macros.put( "ENCRYPTED_PARAM", URLEncoder.encode( encryptedParamValue, StandardCharsets.UTF_8.name() ) );
                        String expandedAttachmentDownloadUrl = macroExpander.expandMacros(
                                absoluteAttachmentDownloadUrl.toString(), macros );

                        if ( MESSAGE_FORMAT_HTML.equals( channelConfig.getMessageFormat() ) ) {
                            // append link to HTML-formatted notification message
                            attachmentsText.append( "<a href=\"" ).append( expandedAttachmentDownloadUrl )
                                    .append( "\">" ).append( attachmentName ).append( "</a> " );

                            // The separator follows every link except the last. With three
                            // attachments, counts 0 and 1 add " | " and count 2 does not, because
                            // the count grows for every attachment.
                            if ( processedAttachmentCount < ( attachments.size() - 1 ) ) {
                                attachmentsText.append( " | " );
                            }
                        } else {
                            // include the attachment name and the download URL in the plaintext notification message
                            attachmentsText.append( attachmentName ).append( ": " ).append( expandedAttachmentDownloadUrl ).append( CommonConst.NL );
                        }
                    } catch ( Exception e ) {
                        // A failure in encryption or encoding aborts the whole message rather than
                        // sending it with a broken link.
                        throw new MessageChannelException( "Error preparing message attachment download link URL.", e );
                    }
                }

                processedAttachmentCount++;
            }

            if ( MESSAGE_FORMAT_HTML.equals( channelConfig.getMessageFormat() ) ) {
                // append to notification message body
                text += "<br/><br/>";
                text += attachmentsText;
            } else {
                text += CommonConst.NL;
                text += CommonConst.NL;
                text += attachmentsText;
            }
        }

        // Runs last, so it covers the whole assembled text. A null flag counts as false. "\r\n" is
        // replaced before "\n" so that "a\r\nb" yields "a<br/>b" without a stray carriage return.
        if ( MESSAGE_FORMAT_HTML.equals( channelConfig.getMessageFormat() ) &&
                channelConfig.isReplaceEolWithBrInHtml() != null && channelConfig.isReplaceEolWithBrInHtml() ) {
            // replace any new line characters with <br/> HTML element
            text = text.replace( "\r\n", "<br/>" );
            text = text.replace( "\n", "<br/>" );
        }

        jsonRequest.put( "message", text );
        // Optional fields are written only when set, so the request omits any key that the config
        // leaves blank or null.
        if ( StringUtils.isNotBlank( channelConfig.getMessageFormat() ) ) {
            jsonRequest.put( "message_format", channelConfig.getMessageFormat() );
        }
        if ( StringUtils.isNotBlank( channelConfig.getMessageColor() ) ) {
            jsonRequest.put( "color", channelConfig.getMessageColor() );
        }
        if ( channelConfig.isNotifyUsers() != null ) {
            jsonRequest.put( "notify", channelConfig.isNotifyUsers() );
        }

        try {
            return SelnoTecJsonSerializer.INSTANCE.serializeObject( jsonRequest );
        } catch ( JsonSerializerException e ) {
            throw new MessageChannelException( "Error preparing JSON request data.", e );
        }
    }

    private void sendJsonRequest( String jsonData, HipChatConfig channelConfig ) {
        // A new request is built on each call, with the room URL expanded from this call's config.
        Request httpPostRequest = Request.Post( getServiceUrl( channelConfig ) );

        if ( connectTimeout != null ) {
            // The fluent Request takes int milliseconds, so the Long is narrowed; a value above
            // Integer.MAX_VALUE wraps around.
            httpPostRequest.connectTimeout( connectTimeout.intValue() );
        }
        if ( soTimeout != null ) {
            httpPostRequest.socketTimeout( soTimeout.intValue() );
        }

        // set the content type explicitly with the UTF-8 charset
        httpPostRequest.bodyString( jsonData, ContentType.APPLICATION_JSON.withCharset( StandardCharsets.UTF_8 ) );

        // A new Executor on each call keeps proxy credentials registered for one config from being
        // reused for another room's request.
        Executor executor = Executor.newInstance();

        // is a proxy server configured for this messaging channel?
        HttpProxy httpProxy = channelConfig.getProxy();
        if ( httpProxy != null ) {
            // use the configured proxy server

            HttpHost httpProxyHost = new HttpHost( httpProxy.getHost(), httpProxy.getPort(), httpProxy.getType().value() );
            httpPostRequest.viaProxy( httpProxyHost );

            String httpProxyUsername = httpProxy.getUsername();
            String httpProxyPassword = httpProxy.getPassword();

            // Credentials are registered only when both username and password are non-blank.
            // Preemptive auth sends them with the first request instead of waiting for a 407
            // challenge.
            if ( StringUtils.isNotBlank( httpProxyUsername ) && StringUtils.isNotBlank( httpProxyPassword ) ) {
                // set up proxy authentication credentials for preemptive authentication

                executor.auth( httpProxyHost, httpProxyUsername, httpProxyPassword )
                        .authPreemptiveProxy( httpProxyHost );
            }
        }

        try {
            Response response = executor.execute( httpPostRequest );

            response.handleResponse( httpResponse -> {
                String innerResponseText = null;

                HttpEntity httpEntity = httpResponse.getEntity();
                // A response without an entity leaves the text null, and an error message then
                // shows "null".
                if ( httpEntity != null ) {
                    InputStream ins = null;
                    try {
                        ContentType contentType = ContentType.getOrDefault( httpEntity );

                        Charset contentCharset;
                        if ( contentType.getCharset() == null ) {
                            // Without a charset in Content-Type, the body is decoded as
                            // ISO-8859-1, the HTTP/1.1 default.
                            contentCharset = StandardCharsets.ISO_8859_1;
                        } else {
                            contentCharset = contentType.getCharset();
                        }

                        ins = httpEntity.getContent();
                        innerResponseText = IOUtils.readFully( ins, contentCharset.name() );
                    } finally {
                        // Closing in finally releases the stream even when reading fails.
                        IOUtils.close( ins );
                    }
                }

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                // Only 2xx counts as success: 204 passes, while 199 or 302 throws an error that
                // includes the body and the status line.
                if ( ( statusCode < 200 ) || ( statusCode >= 300 ) ) {
                    // MessageChannelException is unchecked, so it leaves the handler and passes
                    // the IOException catch below unchanged.
                    throw new MessageChannelException( "HipChat server returned error: " + innerResponseText + " [" + statusLine + ']' );
                }

                // The text is returned to satisfy the handler type, but sendJsonRequest discards
                // it.
                return innerResponseText;
            } );
        } catch ( IOException e ) {
            // Connection, timeout and read failures arrive as IOException and are wrapped with the
            // cause kept.
            throw new MessageChannelException( "Error sending message to HipChat.", e );
        }
    }
}
