/*
 * Stand-in for Clockwork's Java client (not served by Maven Central): sends an SMS with an HTTP POST (form fields key, to, content,
 * from, long, truncate, invalidcharaction, clientid) to the send URL, which answers
 * "To: <number> ID: <id>" or "Error <code>: <text>". The send URL is Clockwork's, with the
 * scheme set by setSsl, unless setBaseUrl names another.
 */
package com.clockworksms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockWorkSmsService
{
  private static final String SEND_PATH = "://api.clockworksms.com/http/send.aspx";
  private static final Pattern SUCCESS = Pattern.compile( "To: (\\S+) ID: (\\S+)" );
  private static final Pattern ERROR = Pattern.compile( "Error (\\d+): (.*)" );

  private final String apiKey;
  private boolean ssl = true;
  private String baseUrl;
  private Boolean longMessage;
  private Boolean truncateMessage;
  private String from;
  private InvalidCharacterActionEnum invalidCharacterAction;
  private Proxy proxy;
  private String proxyUsername;
  private String proxyPassword;

  public ClockWorkSmsService( String apiKey )
  {
    this.apiKey = apiKey;
  }

  public ClockworkSmsResult send( SMS sms )
    throws ClockworkException
  {
    Map<String, Object> form = new LinkedHashMap<>();
    form.put( "key", apiKey );
    form.put( "to", sms.getTo() );
    form.put( "content", sms.getMessage() );
    form.put( "from", from );
    form.put( "long", longMessage );
    form.put( "truncate", truncateMessage );
    form.put( "invalidcharaction", invalidCharacterAction == null ? null : invalidCharacterAction.getValue() );
    form.put( "clientid", sms.getClientId() );

    try
    {
      StringBuilder body = new StringBuilder();
      for ( Map.Entry<String, Object> field : form.entrySet() )
      {
        if ( field.getValue() != null )
        {
          body.append( body.length() == 0 ? "" : "&" ).append( field.getKey() ).append( '=' )
            .append( URLEncoder.encode( field.getValue().toString(), StandardCharsets.UTF_8.name() ) );
        }
      }
      byte[] bytes = body.toString().getBytes( StandardCharsets.UTF_8 );

      URL url = new URL( baseUrl != null ? baseUrl : ( ssl ? "https" : "http" ) + SEND_PATH );
      HttpURLConnection connection = ( HttpURLConnection ) ( proxy == null ? url.openConnection() : url.openConnection( proxy ) );
      try
      {
        connection.setRequestMethod( "POST" );
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8" );
        if ( proxyUsername != null )
        {
          connection.setRequestProperty( "Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
            ( proxyUsername + ":" + proxyPassword ).getBytes( StandardCharsets.UTF_8 ) ) );
        }
        try ( OutputStream out = connection.getOutputStream() )
        {
          out.write( bytes );
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : new String( in.readAllBytes(), StandardCharsets.UTF_8 ).trim();

        Matcher success = SUCCESS.matcher( answer );
        if ( status < 400 && success.find() )
        {
          return new ClockworkSmsResult( true, success.group( 2 ), 0, null );
        }
        Matcher error = ERROR.matcher( answer );
        if ( error.find() )
        {
          return new ClockworkSmsResult( false, null, Integer.parseInt( error.group( 1 ) ), error.group( 2 ) );
        }
        return new ClockworkSmsResult( false, null, status, answer );
      }
      finally
      {
        connection.disconnect();
      }
    }
    catch ( IOException e )
    {
      throw new ClockworkException( "Error sending SMS to: " + sms.getTo(), e );
    }
  }

  public void setSsl( boolean ssl )
  {
    this.ssl = ssl;
  }

  /**
   * Sets the send URL (instead of Clockwork's).
   */
  public void setBaseUrl( String baseUrl )
  {
    this.baseUrl = baseUrl;
  }

  public void setLongMessage( Boolean longMessage )
  {
    this.longMessage = longMessage;
  }

  public void setTruncateMessage( Boolean truncateMessage )
  {
    this.truncateMessage = truncateMessage;
  }

  public void setFrom( String from )
  {
    this.from = from;
  }

  public void setInvalidCharacterAction( InvalidCharacterActionEnum invalidCharacterAction )
  {
    this.invalidCharacterAction = invalidCharacterAction;
  }

  public void setProxy( Proxy proxy )
  {
    this.proxy = proxy;
  }

  public void setProxyUsername( String proxyUsername )
  {
    this.proxyUsername = proxyUsername;
  }

  public void setProxyPassword( String proxyPassword )
  {
    this.proxyPassword = proxyPassword;
  }
}
