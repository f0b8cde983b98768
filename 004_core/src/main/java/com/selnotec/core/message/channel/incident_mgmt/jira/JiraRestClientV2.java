package com.selnotec.core.message.channel.incident_mgmt.jira;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.text.StringUtils;
import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraIssueType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Simple Jira REST API v2 client.
 */
public class JiraRestClientV2
{
  /**
   * One mapper serves all request and response JSON for this client instance.
   */
  private ObjectMapper objectMapper;
  private JiraConfig jiraConfig;
  /**
   * Both defaults are 5000 ms. These values are unboxed with intValue() on every request, so
   * neither setter may be passed null.
   */
  private Long connectTimeout = 5000L;
  private Long soTimeout = 5000L;

  /**
   * Creates a new instance of this REST client for the specified Jira configuration.
   *
   * @param jiraConfig Jira configuration.
   */
  public JiraRestClientV2( JiraConfig jiraConfig )
  {
    this.jiraConfig = jiraConfig;
    this.objectMapper = new ObjectMapper();
  }

  /**
   * Posts the specified multipart data to the specified Jira ticket.
   *
   * @param issueId      ID of the issue to add the attachment to.
   * @param attMimeType  Attachment MIME type.
   * @param attEncoding  Attachment encoding. Example: 'UTF8'.
   * @param attName      Attachment name, including filename extension. Example: 'attachment.zip'.
   * @param attData      Attachment data.
   *
   * @return ID of the added attachment.
   *
   * @throws JiraRestException If a Jira REST error occurs.
   */
  public String createIssueAttachment( String issueId,
                                       String attMimeType,
                                       String attEncoding,
                                       String attName,
                                       String attData )
    throws JiraRestException
  {
    // The issue ID is appended to the path as given. The response comes back already checked for
    // Jira error JSON.
    String responseStr = doMultipartPostRequest( "rest/api/2/issue/" + issueId + "/attachments", //NON-NLS
                                                 attMimeType,
                                                 attEncoding,
                                                 attName,
                                                 attData );


    List jsonResponseList;
    try
    {
      // Jira answers an attachment upload with a JSON array that holds one object per attached
      // file.
      jsonResponseList = objectMapper.readValue( responseStr, List.class );
    }
    catch ( IOException e )
    {
      throw new JiraRestException( e );
    }

    // Exactly one file is posted, so anything other than a one-element array of objects ends in
    // the "Unexpected" exception below.
    if ( jsonResponseList.size() == 1 )
    {
      Object jsonResponseListItem = jsonResponseList.get( 0 );
      if ( jsonResponseListItem instanceof Map )
      {
        Map jsonResponseListItemMap = ( Map ) jsonResponseListItem;

        // The "id" value must be a JSON string for this cast to succeed.
        String attachmentId = ( String ) jsonResponseListItemMap.get( "id" ); //NON-NLS
        if ( attachmentId == null )
        {
          throw new JiraRestException( "Jira JSON response does not contain issue attachment ID." );
        }

        return attachmentId;
      }
    }

    throw new JiraRestException( "Unexpected Jira JSON response: " + responseStr );
  }

  /**
   * Creates a new ticket with the specified summary and description.
   *
   * @param summary     Issue summary.
   * @param description Issue description.
   *
   * @return ID of the created issue.
   *
   * @throws JiraRestException If a Jira REST error occurs.
   */
  @SuppressWarnings( "unchecked" )
  public String createIssue( String summary,
                             String description )
    throws JiraRestException
  {
    // The request body is
    // {"fields":{"project":{"key":…},"summary":…,"description":…,"issuetype":{"name":…}}}.
    JsonDataMap fieldsMap = new JsonDataMap();

    JsonDataMap projectMap = new JsonDataMap();
    projectMap.put( "key", jiraConfig.getProjectKey() );

    fieldsMap.put( "project", projectMap );
    fieldsMap.put( "summary", summary );
    fieldsMap.put( "description", description );

    JsonDataMap issueTypeMap = new JsonDataMap();

    // The issue type is sent by name. Known enum values are normalised to Jira's capitalisation,
    // and any other text is sent unchanged.
    String issueType = maybeTransformIssueType( jiraConfig.getIssueType() );
    issueTypeMap.put( "name", issueType );

    fieldsMap.put( "issuetype", issueTypeMap );

    JsonDataMap jsonRequest = new JsonDataMap();
    jsonRequest.put( "fields", fieldsMap );

    String responseStr = doPostRequest( "rest/api/2/issue/", //NON-NLS
                                        jsonRequest );

    Map<String, Object> jsonResponse;
    try
    {
      jsonResponse = objectMapper.readValue( responseStr, new TypeReference<Map<String, Object>>() {} );
    }
    catch ( IOException e )
    {
      throw new JiraRestException( e );
    }

    String issueId = ( String ) jsonResponse.get( "id" ); //NON-NLS
    if ( issueId == null )
    {
      throw new JiraRestException( "Jira JSON response: " + responseStr + " does not contain issue ID." );
    }

    // Only the ID is returned, but a response without a key is still rejected.
    String issueKey = ( String ) jsonResponse.get( "key" ); //NON-NLS
    if ( issueKey == null )
    {
      throw new JiraRestException( "Jira JSON response: " + responseStr + " does not contain issue key." );
    }

    return issueId;
  }

  /**
   * Sets the HTTP Connect timeout (in milliseconds).
   *
   * @param connectTimeout HTTP Connect timeout (in milliseconds).
   */
  public void setConnectTimeout( Long connectTimeout )
  {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Sets the HTTP data read socket timeout (in milliseconds).
   *
   * @param soTimeout HTTP data read socket timeout (in milliseconds).
   */
  public void setSoTimeout( Long soTimeout )
  {
    this.soTimeout = soTimeout;
  }

  /**
   * Checks the Jira JSON response for a possible error message.
   *
   * @param jsonResponseStr Raw Jira JSON response.
   *
   * @throws JiraRestException If the Jira JSON response represents an error.
   */
  private void checkForError( String jsonResponseStr )
    throws JiraRestException
  {
    // A blank body is treated as success and is not parsed.
    if ( StringUtils.isBlank( jsonResponseStr ) )
    {
      return;
    }

    Object jsonObj;
    try
    {
      // Even after a 2xx status, a body that is not valid JSON is reported as an error.
      jsonObj = objectMapper.readValue( jsonResponseStr, Object.class );
    }
    catch ( IOException e )
    {
      throw new JiraRestException( "Error parsing JSON response.", e );
    }

    // Only a top-level JSON object can carry Jira error fields. Arrays, such as the attachment
    // response, pass through.
    if ( jsonObj instanceof Map )
    {
      boolean isErrorResponse = false;

      Map jsonMap = ( Map ) jsonObj;

      String errorText = null;

      if ( StringUtils.isBlank( errorText ) )
      {
        // The mere presence of "errorMessages" marks an error, even when it is empty or not a
        // list.
        Object errorMessages = jsonMap.get( "errorMessages" ); //NON-NLS
        if ( errorMessages != null )
        {
          isErrorResponse = true;
        }

        if ( errorMessages instanceof List )
        {
          List errorMessagesList = ( List ) errorMessages;
          if ( !errorMessagesList.isEmpty() )
          {
            // Only the first message is reported.
            errorText = errorMessagesList.get( 0 ).toString();
          }
        }
      }

      // "errors" is consulted only when "errorMessages" produced no text.
      if ( StringUtils.isBlank( errorText ) )
      {
        Object errors = jsonMap.get( "errors" ); //NON-NLS
        if ( errors != null )
        {
          isErrorResponse = true;
        }

        if ( errors instanceof Map )
        {
          Map errorsMap = ( Map ) errors;
          if ( !errorsMap.isEmpty() )
          {
            // Only the first field error is reported. "First" follows the iteration order of the
            // map the JSON was parsed into.
            Map.Entry[] entries = ( Map.Entry[] ) errorsMap.entrySet().toArray( new Map.Entry[ errorsMap.size() ] );
            Map.Entry entry = entries[ 0 ];

            String entryKey = entry.getKey().toString();
            String entryValue = entry.getValue().toString();

            // Project and issue type are always sent, so a "required" message here means the
            // configured value was not recognised. It is reworded to say so.
            if ( "project".equals( entryKey ) && "project is required".equals( entryValue ) ) //NON-NLS
            {
              errorText = "Unrecognized project key."; //NON-NLS
            }
            else if ( "issuetype".equals( entryKey ) && "issue type is required".equals( entryValue ) ) //NON-NLS
            {
              errorText = "Unrecognized issue type."; //NON-NLS
            }
            else
            {
              errorText = entryValue;
            }
          }
        }
      }

      // Specific text takes precedence over the generic message below.
      if ( !StringUtils.isBlank( errorText ) )
      {
        throw new JiraRestException( errorText );
      }

      // Error keys were present but yielded no usable text, so the raw body is reported instead.
      if ( isErrorResponse )
      {
        throw new JiraRestException( "Unexpected response from Jira: " + jsonResponseStr ); //NON-NLS
      }
    }
  }

  /**
   * Performs a HTTP POST request.
   *
   * @param resourcePath Resource path, relative to the Jira base URL.
   * @param jsonRequest  POST request data. Can be <code>null</code>.
   *
   * @return Raw Jira JSON response.
   *
   * @throws JiraRestException If a Jira REST error occurs.
   */
  @SuppressWarnings( "unchecked" )
  private String doPostRequest( String resourcePath,
                                JsonDataMap jsonRequest )
    throws JiraRestException
  {
    URI resourceUri = getResourceUri( resourcePath );

    // A new client is built for every call, using the current timeout values.
    HttpClientBuilder httpClientBuilder = HttpClients.custom();

    RequestConfig httpRequestConfig = RequestConfig.custom()
                                                   .setConnectTimeout( connectTimeout.intValue() )
                                                   .setConnectionRequestTimeout( connectTimeout.intValue() )
                                                   .setSocketTimeout( soTimeout.intValue() )
                                                   .build();

    httpClientBuilder.setDefaultRequestConfig( httpRequestConfig );

    HttpClientContext httpClientContext = HttpClientContext.create();

    // Registering a BasicScheme for the target host makes the client send Basic credentials
    // (username and API token) on the first request instead of waiting for a 401 challenge.
    AuthCache authCache = new BasicAuthCache();
    httpClientContext.setAuthCache( authCache );

    CredentialsProvider credsProvider = new BasicCredentialsProvider();

    // A URI without an explicit port yields -1. HttpHost then uses the scheme's default port, and
    // AuthScope matches any port.
    HttpHost resourceHost = new HttpHost( resourceUri.getHost(), resourceUri.getPort(), resourceUri.getScheme() );
    authCache.put( resourceHost, new BasicScheme() );
    credsProvider.setCredentials( new AuthScope( resourceHost ),
                                  new UsernamePasswordCredentials( jiraConfig.getUsername(),
                                                                   jiraConfig.getApiToken() ) );

    // Proxy credentials go into the same provider, scoped to the proxy host. The proxy type value
    // is lowercased to serve as the scheme name.
    if ( jiraConfig.getProxy() != null && jiraConfig.getProxy().getUsername() != null )
    {
      HttpProxy proxy = jiraConfig.getProxy();
      final HttpHost proxyHost = new HttpHost( proxy.getHost(),
                                               proxy.getPort(),
                                               proxy.getType().value().toLowerCase() );

      credsProvider.setCredentials( new AuthScope( proxyHost ),
                                    new UsernamePasswordCredentials( proxy.getUsername(),
                                                                     proxy.getPassword() ) );
    }

    httpClientBuilder.setDefaultCredentialsProvider( credsProvider );

    // Routing through the proxy is configured separately from its credentials, but both use the
    // same host, port and scheme.
    if ( jiraConfig.getProxy() != null )
    {
      HttpProxy proxy = jiraConfig.getProxy();
      httpClientBuilder.setProxy(
        new HttpHost( proxy.getHost(),
                      proxy.getPort(),
                      proxy.getType().value().toLowerCase() ) );
    }

    CloseableHttpClient httpClient = httpClientBuilder.build();

    final HttpPost httpPost = new HttpPost( resourceUri );
    httpPost.setHeader( "Accept", "application/json" ); //NON-NLS

    try
    {
      // With a null request the POST is sent without a body.
      if ( jsonRequest != null )
      {
        String jsonRequestStr = objectMapper.writeValueAsString( jsonRequest );
        httpPost.setEntity( new StringEntity( jsonRequestStr, ContentType.APPLICATION_JSON ) );
      }

      CloseableHttpResponse response = httpClient.execute( httpPost, httpClientContext );

      StatusLine statusLine = response.getStatusLine();
      int statusCode = statusLine.getStatusCode();
      // A non-2xx status fails before the body is read, so any Jira error JSON in that body is not
      // included in the message.
      if ( statusCode < 200 || statusCode >= 300 )
      {
        throw new JiraRestException( "Jira server returned unexpected HTTP status code: " + statusLine.getStatusCode() + //NON-NLS
                                     " with text: " + response.getStatusLine() ); //NON-NLS
      }

      HttpEntity responseEntity = response.getEntity();

      // UTF-8 is used only when the response declares no charset.
      String responseStr = EntityUtils.toString( responseEntity, StandardCharsets.UTF_8 );

      // Jira may return error JSON with a 2xx status, so the body is checked as well.
      checkForError( responseStr );

      return responseStr;
    }
    catch ( IOException e )
    {
      // Jackson serialisation failures are IOExceptions too, and are wrapped here.
      throw new JiraRestException( e );
    }
    finally
    {
      closeQuietly( httpClient );
    }
  }

  /**
   * Performs a HTTP POST multipart request.
   *
   * @param resourcePath Resource path, relative to the Jira base URL.
   * @param partMimeType Multipart part MIME type.
   * @param partEncoding Multipart part encoding. Example: 'UTF8'.
   * @param partName     Multipart part name, including filename extension. Example: 'part.zip'.
   * @param partData     Multipart part data.
   *
   * @return Raw Jira JSON response.
   *
   * @throws JiraRestException If a Jira REST error occurs.
   */
  private String doMultipartPostRequest( String resourcePath,
                                         String partMimeType,
                                         String partEncoding,
                                         String partName,
                                         String partData )
    throws JiraRestException
  {
    URI resourceUri = getResourceUri( resourcePath );

    HttpClientBuilder httpClientBuilder = HttpClients.custom();

    RequestConfig httpRequestConfig = RequestConfig.custom()
                                                   .setConnectTimeout( connectTimeout.intValue() )
                                                   .setConnectionRequestTimeout( connectTimeout.intValue() )
                                                   .setSocketTimeout( soTimeout.intValue() )
                                                   .build();

    httpClientBuilder.setDefaultRequestConfig( httpRequestConfig );

    HttpClientContext httpClientContext = HttpClientContext.create();

    AuthCache authCache = new BasicAuthCache();
    httpClientContext.setAuthCache( authCache );

    CredentialsProvider credsProvider = new BasicCredentialsProvider();

    HttpHost resourceHost = new HttpHost( resourceUri.getHost(), resourceUri.getPort(), resourceUri.getScheme() );
    authCache.put( resourceHost, new BasicScheme() );
    credsProvider.setCredentials( new AuthScope( resourceHost ),
                                  new UsernamePasswordCredentials( jiraConfig.getUsername(), jiraConfig.getApiToken() ) );

    if ( jiraConfig.getProxy() != null && jiraConfig.getProxy().getUsername() != null )
    {
      HttpProxy proxy = jiraConfig.getProxy();
      final HttpHost proxyHost = new HttpHost( proxy.getHost(),
                                               proxy.getPort(),
                                               proxy.getType().value().toLowerCase() );

      credsProvider.setCredentials( new AuthScope( proxyHost ),
                                    new UsernamePasswordCredentials( proxy.getUsername(),
                                                                     proxy.getPassword() ) );
    }

    httpClientBuilder.setDefaultCredentialsProvider( credsProvider );

    if ( jiraConfig.getProxy() != null )
    {
      HttpProxy proxy = jiraConfig.getProxy();
      httpClientBuilder.setProxy(
        new HttpHost( proxy.getHost(),
                      proxy.getPort(),
                      proxy.getType().value().toLowerCase() ) );
    }

    CloseableHttpClient httpClient = httpClientBuilder.build();

    HttpPost httpPost = new HttpPost( resourceUri );
    httpPost.setHeader( "Accept", "application/json" ); //NON-NLS
    // Jira rejects attachment uploads that lack this header, because its XSRF check otherwise
    // blocks them.
    httpPost.setHeader( "X-Atlassian-Token", "no-check" ); //NON-NLS

    try
    {
      // Jira expects the part name "file". The text is encoded with the given charset name, which
      // also goes into the part's content type. An unknown charset raises an IOException, which is
      // wrapped below.
      HttpEntity requestEntity = MultipartEntityBuilder.create()
                                                       .addBinaryBody( "file", //NON-NLS
                                                                       partData.getBytes( partEncoding ),
                                                                       ContentType.create( partMimeType, partEncoding ),
                                                                       partName )
                                                       .build();
      httpPost.setEntity( requestEntity );

      CloseableHttpResponse response = httpClient.execute( httpPost, httpClientContext );

      StatusLine statusLine = response.getStatusLine();
      int statusCode = statusLine.getStatusCode();
      if ( statusCode < 200 || statusCode >= 300 )
      {
        throw new JiraRestException( "Jira server returned unexpected HTTP status code: " + statusLine.getStatusCode() + //NON-NLS
                                     " with text: " + response.getStatusLine() ); //NON-NLS
      }

      HttpEntity responseEntity = response.getEntity();

      String responseStr = EntityUtils.toString( responseEntity, StandardCharsets.UTF_8 );

      checkForError( responseStr );

      return responseStr;
    }
    catch ( IOException e )
    {
      throw new JiraRestException( e );
    }
    finally
    {
      closeQuietly( httpClient );
    }
  }

  /**
   * Closes the specified HTTP client, which also releases its pooled connections and any open
   * response.
   *
   * @param httpClient HTTP client to close.
   */
  private static void closeQuietly( CloseableHttpClient httpClient )
  {
    try
    {
      httpClient.close();
    }
    catch ( IOException e )
    {
      // Nothing more can be done if closing fails.
    }
  }

  /**
   * Creates a Jira resource URI from Jira base URL and the specified resource path.
   *
   * @param resourcePath Jira resource path.
   *
   * @return Jira resource URI.
   *
   * @throws JiraRestException If an error occurs.
   */
  private URI getResourceUri( String resourcePath )
    throws JiraRestException
  {
    try
    {
      if ( jiraConfig.getBaseUrl().endsWith( "/" ) ) //NON-NLS
      {
        return new URL( jiraConfig.getBaseUrl() + resourcePath ).toURI();
      }
      else
      {
        return new URL( jiraConfig.getBaseUrl() + '/' + resourcePath ).toURI(); //NON-NLS
      }
    }
    catch ( MalformedURLException | URISyntaxException e )
    {
      // Both a malformed URL and a URL that is not a valid URI end up here.
      throw new JiraRestException( "Error creating Jira resource URI.", e ); //NON-NLS
    }
  }

  /**
   * Tries to transform the specified issue type string to a Jira issue type that can be used in a Jira REST API call,
   * i.e. the Jira issue type with the first letter capitalized, next letters lowercase (e.g. 'Bug').
   *
   * @param issueTypeStr Issue type as a string.
   *
   * @return Jira issue type that can be used in a Jira REST call.
   */
  private String maybeTransformIssueType( String issueTypeStr )
  {
    // Matching is exact and case-sensitive against the enum values.
    for ( JiraIssueType issueType : JiraIssueType.values() )
    {
      if ( issueTypeStr.equals( issueType.value() ) )
      {
        // Locale.US keeps the lowercasing independent of the default locale, for example of
        // Turkish dotless-i rules.
        return StringUtils.capitalize( issueType.value().toLowerCase( Locale.US ) );
      }
    }

    // Unmatched names are passed through so that custom Jira issue types still work.
    return issueTypeStr;
  }
}
