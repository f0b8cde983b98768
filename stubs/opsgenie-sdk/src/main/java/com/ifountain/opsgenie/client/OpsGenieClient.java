/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the client, over HTTP with Apache HttpClient. "Create alert" posts JSON to
 * {rootUri}/v2/alerts; "add alert attachment" posts the file (multipart, part "file") to
 * {rootUri}/v2/alerts/{identifier}/attachments?identifierType=alias. Both send the API key as
 * "Authorization: GenieKey <key>".
 */
package com.ifountain.opsgenie.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ifountain.opsgenie.client.model.customer.AddAlertAttachmentRequest;
import com.ifountain.opsgenie.client.swagger.api.AlertApi;
import com.ifountain.opsgenie.client.util.ClientConfiguration;
import com.ifountain.opsgenie.client.util.ClientProxyConfiguration;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Builds one Apache HttpClient from the configuration's timeouts and optional proxy, and adds
 * proxy credentials only when a proxy user name is set. postJson and addAlertAttachment both go
 * through post, which puts the root URI in front of the path, sets the GenieKey header and returns
 * the status and body. addAlertAttachment uses the request's own key when it has one and throws
 * OpsGenieClientException for a status outside 200 to 299, while postJson leaves the status to its
 * caller.
 */
public class OpsGenieClient
{
  /**
   * Status and body of an HTTP answer.
   */
  public static class HttpResult
  {
    public final int status;
    public final String body;

    HttpResult( int status, String body )
    {
      this.status = status;
      this.body = body;
    }
  }

  private final CloseableHttpClient httpClient;
  private final ObjectMapper objectMapper = new ObjectMapper();
  private String rootUri = "https://api.opsgenie.com";
  private String apiKey;

  public OpsGenieClient( ClientConfiguration config )
  {
    HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(
      RequestConfig.custom()
        .setConnectTimeout( config.getConnectionTimeout() )
        .setSocketTimeout( config.getSocketTimeout() )
        .build() );

    ClientProxyConfiguration proxy = config.getClientProxyConfiguration();
    if ( proxy != null )
    {
      HttpHost proxyHost = new HttpHost( proxy.getProxyHost(), proxy.getProxyPort(), proxy.getProxyProtocol() );
      builder.setProxy( proxyHost );
      if ( proxy.getProxyUsername() != null )
      {
        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        credentials.setCredentials( new AuthScope( proxyHost ),
                                    new UsernamePasswordCredentials( proxy.getProxyUsername(), proxy.getProxyPassword() ) );
        builder.setDefaultCredentialsProvider( credentials );
      }
    }
    httpClient = builder.build();
  }

  public void setRootUri( String rootUri )
  {
    this.rootUri = rootUri;
  }

  public void setApiKey( String apiKey )
  {
    this.apiKey = apiKey;
  }

  public AlertApi alertV2()
  {
    return new AlertApi( this );
  }

  public void addAlertAttachment( AddAlertAttachmentRequest request )
    throws OpsGenieClientException, IOException, ParseException
  {
    String path = "/v2/alerts/" + URLEncoder.encode( request.getAlertIdentifier(), StandardCharsets.UTF_8.name() )
                  + "/attachments?identifierType=" + request.getAlertIdentifierType().name().toLowerCase();
    HttpEntity entity = MultipartEntityBuilder.create()
      .addBinaryBody( "file", request.getFile(), ContentType.APPLICATION_OCTET_STREAM, request.getIndexFile() )
      .build();

    HttpResult result = post( path, entity, request.getApiKey() != null ? request.getApiKey() : apiKey );
    if ( result.status < 200 || result.status >= 300 )
    {
      throw new OpsGenieClientException( result.body, result.status );
    }
  }

  public void close()
  {
    try
    {
      httpClient.close();
    }
    catch ( IOException e )
    {
      // nothing left to release
    }
  }

  /**
   * Posts the object as JSON to the path under the root URI.
   */
  public HttpResult postJson( String path, Object body )
    throws IOException
  {
    return post( path, new StringEntity( objectMapper.writeValueAsString( body ), ContentType.APPLICATION_JSON ), apiKey );
  }

  private HttpResult post( String path, HttpEntity entity, String key )
    throws IOException
  {
    HttpPost post = new HttpPost( rootUri + path );
    post.setHeader( "Authorization", "GenieKey " + key );
    post.setEntity( entity );
    try ( CloseableHttpResponse response = httpClient.execute( post ) )
    {
      String responseBody = response.getEntity() == null ? null : EntityUtils.toString( response.getEntity(), StandardCharsets.UTF_8 );
      return new HttpResult( response.getStatusLine().getStatusCode(), responseBody );
    }
  }
}
