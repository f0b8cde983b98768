/*
 * Stand-in for the receiving ends of the outside message services (tests only): the HTTP services.
 * Each takes a message the way the service's API does (paths, fields, credentials), keeps it as a
 * ReceivedMessage and answers in the service's form; a wrong key or an unknown target gets the
 * service's error answer.
 */
package com.selnotec.stub.msgservices;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.nio.charset.StandardCharsets;

/**
 * Holds one LocalHttpService subclass per service. All but Slack first compare a credential with a
 * fixed constant, and Slack checks the webhook path instead. Each accepted message is recorded
 * through take. Jira and OpsGenie also keep created items in a map, so that a later attachment
 * upload can find them by id or by alias, and only these two make handle synchronized.
 */
public final class SaasServices
{
  private SaasServices()
  {
  }

  /** Slack incoming webhook: POST /services/{token} with JSON (text, channel, username, attachments). */
  public static class Slack
    extends LocalHttpService
  {
    public String webhookUrl()
    {
      return baseUrl() + "/services/T000/B000/XXXX";
    }

    @Override
    @SuppressWarnings( "unchecked" )
    protected Answer handle( Request request )
      throws Exception
    {
      if ( !request.path.startsWith( "/services/T000/B000/XXXX" ) )
      {
        return new Answer( 404, "text/plain", "no_service" );
      }
      Map<String, Object> json = request.json();
      ReceivedMessage message = new ReceivedMessage( ( String ) json.get( "channel" ), null, ( String ) json.get( "text" ) );
      for ( Map<String, Object> attachment : ( List<Map<String, Object>> ) json.getOrDefault( "attachments", List.of() ) )
      {
        message.attachments.put( ( String ) attachment.get( "title" ), ( String ) attachment.get( "title_link" ) );
      }
      message.fields.putAll( json );
      take( message );
      return new Answer( 200, "text/plain", "ok" );
    }
  }

  /** HipChat API v2: POST /v2/room/{room}/notification?auth_token=... with JSON (message, message_format, color, notify). */
  public static class HipChat
    extends LocalHttpService
  {
    public static final String TOKEN = "hipchat-token";

    public String serviceUrlTemplate()
    {
      return baseUrl() + "/v2/room/%ROOM%/notification?auth_token=%AUTH_TOKEN%";
    }

    @Override
    protected Answer handle( Request request )
      throws Exception
    {
      if ( !TOKEN.equals( request.query.get( "auth_token" ) ) )
      {
        return json( 401, Map.of( "error", Map.of( "code", 401, "message", "Invalid OAuth session", "type", "Unauthorized" ) ) );
      }
      String room = request.path.replaceFirst( "^/v2/room/([^/]+)/notification$", "$1" );
      Map<String, Object> json = request.json();
      ReceivedMessage message = new ReceivedMessage( room, null, ( String ) json.get( "message" ) );
      message.fields.putAll( json );
      take( message );
      return new Answer( 204, null, null );
    }
  }

  /** Jira REST API v2: create issue (POST /rest/api/2/issue/) and add attachments (multipart), Basic authentication. */
  public static class Jira
    extends LocalHttpService
  {
    public static final String USER = "jira-user";
    public static final String TOKEN = "jira-token";

    private final AtomicInteger ids = new AtomicInteger( 10000 );
    private final Map<String, ReceivedMessage> issues = new LinkedHashMap<>();

    @Override
    @SuppressWarnings( "unchecked" )
    protected synchronized Answer handle( Request request )
      throws Exception
    {
      String expected = "Basic " + Base64.getEncoder().encodeToString( ( USER + ":" + TOKEN ).getBytes( StandardCharsets.UTF_8 ) );
      if ( !expected.equals( request.header( "Authorization" ) ) )
      {
        return new Answer( 401, "text/plain", "Unauthorized" );
      }
      if ( request.path.matches( "/rest/api/2/issue/?" ) )
      {
        Map<String, Object> fields = ( Map<String, Object> ) request.json().get( "fields" );
        String project = ( String ) ( ( Map<String, Object> ) fields.get( "project" ) ).get( "key" );
        // Only the project key OPS is accepted; any other key gets a 400 with a project error,
        // where a real Jira would create the issue in any project that exists.
        if ( !"OPS".equals( project ) )
        {
          return json( 400, Map.of( "errorMessages", List.of(), "errors", Map.of( "project", "project is required" ) ) );
        }
        String id = String.valueOf( ids.incrementAndGet() );
        ReceivedMessage issue = new ReceivedMessage( project, ( String ) fields.get( "summary" ), ( String ) fields.get( "description" ) );
        issue.fields.put( "issuetype", ( ( Map<String, Object> ) fields.get( "issuetype" ) ).get( "name" ) );
        issue.fields.put( "id", id );
        issues.put( id, issue );
        take( issue );
        return json( 201, Map.of( "id", id, "key", project + "-" + ( issues.size() ), "self", baseUrl() + "/rest/api/2/issue/" + id ) );
      }
      String issueId = request.path.replaceFirst( "^/rest/api/2/issue/([^/]+)/attachments$", "$1" );
      ReceivedMessage issue = issues.get( issueId );
      if ( issue == null || !"no-check".equals( request.header( "X-Atlassian-Token" ) ) )
      {
        return json( 404, Map.of( "errorMessages", List.of( "Issue does not exist" ), "errors", Map.of() ) );
      }
      Map<String, String> parts = request.multipart();
      issue.attachments.putAll( parts );
      // The answer lists a single entry named after the first part, where Jira answers with one
      // entry for each stored attachment. The id comes from the same counter as issue ids: the
      // first issue is 10001, its attachment 10002 and the next issue 10003.
      return json( 200, List.of( Map.of( "id", String.valueOf( ids.incrementAndGet() ), "filename", parts.keySet().iterator().next() ) ) );
    }
  }

  /** OpsGenie: create alert (POST /v2/alerts) and attach files (POST /v2/alerts/{alias}/attachments), "GenieKey" authorization. */
  public static class OpsGenie
    extends LocalHttpService
  {
    public static final String API_KEY = "genie-key";

    private final Map<String, ReceivedMessage> alerts = new LinkedHashMap<>();

    @Override
    protected synchronized Answer handle( Request request )
      throws Exception
    {
      if ( !( "GenieKey " + API_KEY ).equals( request.header( "Authorization" ) ) )
      {
        return json( 401, Map.of( "message", "Could not authenticate", "took", 0.0 ) );
      }
      if ( request.path.equals( "/v2/alerts" ) )
      {
        Map<String, Object> json = request.json();
        ReceivedMessage alert = new ReceivedMessage( ( String ) json.get( "entity" ), ( String ) json.get( "message" ), ( String ) json.get( "description" ) );
        alert.fields.putAll( json );
        alerts.put( ( String ) json.get( "alias" ), alert );
        take( alert );
        // requestId echoes the alert's alias, where OpsGenie returns its own id for the request.
        return json( 202, Map.of( "result", "Request will be processed", "took", 0.01, "requestId", json.get( "alias" ) ) );
      }
      String alias = request.path.replaceFirst( "^/v2/alerts/([^/]+)/attachments$", "$1" );
      ReceivedMessage alert = alerts.get( alias );
      // Only identifierType=alias finds an alert here; OpsGenie also accepts id and tiny, which
      // this stub answers with a 404.
      if ( alert == null || !"alias".equals( request.query.get( "identifierType" ) ) )
      {
        return json( 404, Map.of( "message", "Alert does not exist", "took", 0.0 ) );
      }
      alert.attachments.putAll( request.multipart() );
      return json( 200, Map.of( "result", "Attached successfully", "took", 0.01 ) );
    }
  }

  /** Clickatell Central REST: POST /rest/message with JSON (text, to, from, clientMessageId), "Bearer" authorization, X-Version 1. */
  public static class ClickatellCentral
    extends LocalHttpService
  {
    public static final String API_KEY = "central-key";

    public String restBaseUrl()
    {
      return baseUrl() + "/rest/";
    }

    @Override
    @SuppressWarnings( "unchecked" )
    protected Answer handle( Request request )
      throws Exception
    {
      if ( !( "Bearer " + API_KEY ).equals( request.header( "Authorization" ) ) || !"1".equals( request.header( "X-Version" ) ) )
      {
        return json( 401, Map.of( "error", Map.of( "code", 1, "description", "Authentication failed" ) ) );
      }
      Map<String, Object> json = request.json();
      String to = ( ( List<String> ) json.get( "to" ) ).get( 0 );
      ReceivedMessage sms = new ReceivedMessage( to, null, ( String ) json.get( "text" ) );
      sms.fields.putAll( json );
      take( sms );
      return json( 202, Map.of( "data", Map.of( "message", List.of(
        Map.of( "accepted", true, "to", to, "apiMessageId", "central-" + received().size() ) ) ) ) );
    }
  }

  /** Clickatell Platform: POST /messages with JSON (content, to, from, clientMessageId), the API key as authorization. */
  public static class ClickatellPlatform
    extends LocalHttpService
  {
    public static final String API_KEY = "platform-key";

    public String restBaseUrl()
    {
      return baseUrl() + "/";
    }

    @Override
    @SuppressWarnings( "unchecked" )
    protected Answer handle( Request request )
      throws Exception
    {
      if ( !API_KEY.equals( request.header( "Authorization" ) ) )
      {
        return json( 401, Map.of( "error", Map.of( "code", 1, "description", "Invalid or missing Integration API Key" ) ) );
      }
      Map<String, Object> json = request.json();
      String to = ( ( List<String> ) json.get( "to" ) ).get( 0 );
      ReceivedMessage sms = new ReceivedMessage( to, null, ( String ) json.get( "content" ) );
      sms.fields.putAll( json );
      take( sms );
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put( "apiMessageId", "platform-" + received().size() );
      entry.put( "accepted", true );
      entry.put( "to", to );
      entry.put( "error", null );
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put( "messages", List.of( entry ) );
      answer.put( "error", null );
      return json( 202, answer );
    }
  }

  /** Clockwork HTTP API: POST /http/send.aspx with form fields (key, to, content, from, clientid ...). */
  public static class Clockwork
    extends LocalHttpService
  {
    public static final String API_KEY = "clockwork-key";

    public String sendUrl()
    {
      return baseUrl() + "/http/send.aspx";
    }

    @Override
    protected Answer handle( Request request )
    {
      Map<String, String> form = parseForm( request.bodyText() );
      if ( !API_KEY.equals( form.get( "key" ) ) )
      {
        return new Answer( 200, "text/plain", "Error 2: Authentication failed" );
      }
      ReceivedMessage sms = new ReceivedMessage( form.get( "to" ), null, form.get( "content" ) );
      sms.fields.putAll( form );
      take( sms );
      return new Answer( 200, "text/plain", "To: " + form.get( "to" ) + " ID: CW" + received().size() );
    }
  }

  /** Nexmo SMS API: POST /sms/json with form fields (api_key, api_secret, from, to, text). */
  public static class Nexmo
    extends LocalHttpService
  {
    public static final String API_KEY = "nexmo-key";
    public static final String API_SECRET = "nexmo-secret";

    @Override
    protected Answer handle( Request request )
      throws Exception
    {
      Map<String, String> form = parseForm( request.bodyText() );
      form.putAll( request.query );
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put( "to", form.get( "to" ) );
      if ( !API_KEY.equals( form.get( "api_key" ) ) || !API_SECRET.equals( form.get( "api_secret" ) ) )
      {
        entry.put( "status", "4" );
        entry.put( "error-text", "Bad Credentials" );
      }
      else
      {
        ReceivedMessage sms = new ReceivedMessage( form.get( "to" ), null, form.get( "text" ) );
        sms.fields.putAll( form );
        take( sms );
        entry.put( "message-id", "NX" + received().size() );
        entry.put( "status", "0" );
        entry.put( "remaining-balance", "10.0" );
        entry.put( "message-price", "0.05" );
        entry.put( "network", "00000" );
      }
      return json( 200, Map.of( "message-count", "1", "messages", List.of( entry ) ) );
    }
  }
}
