/*
 * Stand-in for the receiving ends of the outside message services (tests only): an HTTP server on 127.0.0.1 (a free port) that
 * hands each request to the service's handler and keeps the messages that the handler took.
 */
package com.selnotec.stub.msgservices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a JDK HttpServer on a loopback port chosen when the object is built and sends every path to
 * exchange. exchange records each Request, then passes it to the subclass's handle, which calls
 * take for each message it accepts; tests read both lists through requests() and received(). Any
 * exception from reading or handling the request becomes a 500 plain-text answer carrying the
 * exception's text. A null or empty answer body is sent as a response with no body. close stops
 * the server without waiting.
 */
public abstract class LocalHttpService
  implements AutoCloseable
{
  /** An HTTP request as it arrived. */
  public static class Request
  {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    Request( HttpExchange exchange )
      throws IOException
    {
      method = exchange.getRequestMethod();
      path = exchange.getRequestURI().getPath();
      query = parseForm( exchange.getRequestURI().getRawQuery() );
      exchange.getRequestHeaders().forEach( ( name, values ) -> headers.put( name.toLowerCase(), values.get( 0 ) ) );
      body = exchange.getRequestBody().readAllBytes();
    }

    public String header( String name )
    {
      return headers.get( name.toLowerCase() );
    }

    public String bodyText()
    {
      return new String( body, StandardCharsets.UTF_8 );
    }

    @SuppressWarnings( "unchecked" )
    public Map<String, Object> json()
      throws IOException
    {
      return JSON.readValue( body, Map.class );
    }

    /** The parts of a multipart/form-data body by file name (or field name), as text. */
    public Map<String, String> multipart()
    {
      Map<String, String> parts = new LinkedHashMap<>();
      Matcher boundary = Pattern.compile( "boundary=\"?([^\";]+)" ).matcher( header( "Content-Type" ) );
      if ( !boundary.find() )
      {
        return parts;
      }
      String all = new String( body, StandardCharsets.ISO_8859_1 );
      for ( String part : all.split( "--" + Pattern.quote( boundary.group( 1 ) ) ) )
      {
        int headerEnd = part.indexOf( "\r\n\r\n" );
        if ( headerEnd < 0 )
        {
          continue;
        }
        String partHeaders = part.substring( 0, headerEnd );
        Matcher name = Pattern.compile( "filename=\"([^\"]*)\"" ).matcher( partHeaders );
        if ( !name.find() )
        {
          name = Pattern.compile( "name=\"([^\"]*)\"" ).matcher( partHeaders );
          name.find();
        }
        String content = part.substring( headerEnd + 4, part.length() - 2 );
        parts.put( name.group( 1 ), new String( content.getBytes( StandardCharsets.ISO_8859_1 ), StandardCharsets.UTF_8 ) );
      }
      return parts;
    }
  }

  /** An answer: status, content type and body. */
  protected static class Answer
  {
    final int status;
    final String contentType;
    final String body;

    public Answer( int status, String contentType, String body )
    {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }
  }

  protected static final ObjectMapper JSON = new ObjectMapper();

  private final HttpServer server;
  private final List<ReceivedMessage> received = new CopyOnWriteArrayList<>();
  private final List<Request> requests = new CopyOnWriteArrayList<>();

  protected LocalHttpService()
  {
    try
    {
      server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    }
    catch ( IOException e )
    {
      throw new IllegalStateException( e );
    }
    server.createContext( "/", this::exchange );
    server.start();
  }

  /** The service's answer to a request; it adds what it took with {@link #received}. */
  protected abstract Answer handle( Request request )
    throws Exception;

  public String baseUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public List<ReceivedMessage> received()
  {
    return received;
  }

  public List<Request> requests()
  {
    return requests;
  }

  protected void take( ReceivedMessage message )
  {
    received.add( message );
  }

  @Override
  public void close()
  {
    server.stop( 0 );
  }

  protected static Answer json( int status, Object body )
    throws IOException
  {
    return new Answer( status, "application/json", JSON.writeValueAsString( body ) );
  }

  protected static Map<String, String> parseForm( String form )
  {
    Map<String, String> fields = new LinkedHashMap<>();
    if ( form != null && !form.isEmpty() )
    {
      for ( String pair : form.split( "&" ) )
      {
        int eq = pair.indexOf( '=' );
        fields.put( decode( eq < 0 ? pair : pair.substring( 0, eq ) ), eq < 0 ? "" : decode( pair.substring( eq + 1 ) ) );
      }
    }
    return fields;
  }

  private static String decode( String s )
  {
    return URLDecoder.decode( s, StandardCharsets.UTF_8 );
  }

  private void exchange( HttpExchange exchange )
    throws IOException
  {
    Answer answer;
    try
    {
      Request request = new Request( exchange );
      requests.add( request );
      answer = handle( request );
    }
    catch ( Exception e )
    {
      answer = new Answer( 500, "text/plain", String.valueOf( e ) );
    }
    byte[] bytes = answer.body == null ? new byte[ 0 ] : answer.body.getBytes( StandardCharsets.UTF_8 );
    if ( answer.contentType != null )
    {
      exchange.getResponseHeaders().set( "Content-Type", answer.contentType + "; charset=utf-8" );
    }
    exchange.sendResponseHeaders( answer.status, bytes.length == 0 ? -1 : bytes.length );
    try ( OutputStream out = exchange.getResponseBody() )
    {
      out.write( bytes );
    }
  }
}
