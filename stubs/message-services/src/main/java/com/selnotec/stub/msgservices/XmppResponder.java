/*
 * Stand-in for the receiving ends of the outside message services (tests only): a small XMPP
 * server (RFC 6120 client streams without TLS) for the XMPP and Google Talk channels. It offers
 * SASL PLAIN, checks the login against its accounts, binds a resource, answers other IQs with an
 * empty result and keeps each chat message to a known account (recipient = the bare JID).
 */
package com.selnotec.stub.msgservices;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the socket in chunks into a buffer and uses nextItem to cut complete top-level items off
 * it, then acts on each one by its opening tag. The domain comes from the stream header's to
 * attribute. user is set only by a successful PLAIN auth, which switches the next stream's
 * features from mechanisms to bind and lets message stanzas through. Messages sent before login
 * are ignored.
 */
public class XmppResponder
  extends AccountServer
{
  private static final Pattern ELEMENT_NAME = Pattern.compile( "^<([\\w:.-]+)" );

  public XmppResponder()
    throws IOException
  {
    super( "xmpp-responder" );
  }

  /** An account; {@code jid} is the bare JID (user@domain). */
  public XmppResponder withAccount( String jid, String password )
  {
    accounts.put( jid, password );
    return this;
  }

  @Override
  void serve( Socket socket )
  {
    try ( Socket s = socket;
          Reader in = new InputStreamReader( s.getInputStream(), StandardCharsets.UTF_8 );
          Writer out = new OutputStreamWriter( s.getOutputStream(), StandardCharsets.UTF_8 ) )
    {
      StringBuilder buffer = new StringBuilder();
      char[] chunk = new char[ 4096 ];
      String domain = "localhost";
      String user = null;
      int n;
      while ( ( n = in.read( chunk ) ) >= 0 )
      {
        buffer.append( chunk, 0, n );
        String item;
        while ( ( item = nextItem( buffer ) ) != null )
        {
          if ( item.startsWith( "<?" ) )
          {
            continue;
          }
          if ( item.startsWith( "</stream:stream" ) )
          {
            write( out, "</stream:stream>" );
            return;
          }
          if ( item.startsWith( "<stream:stream" ) )
          {
            String to = attribute( item, "to" );
            domain = to != null ? to : domain;
            write( out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " id='" + Long.toHexString( System.nanoTime() ) + "' from='" + domain + "' version='1.0' xml:lang='en'>"
                        + "<stream:features>"
                        + ( user == null
                            ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                            : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>" )
                        + "</stream:features>" );
          }
          else if ( item.startsWith( "<auth" ) )
          {
            String[] plain = new String( Base64.getDecoder().decode( text( item ).trim() ), StandardCharsets.UTF_8 ).split( "\0" );
            String jid = plain.length == 3 ? plain[ 1 ] + "@" + domain : null;
            if ( jid != null && plain[ 2 ].equals( accounts.get( jid ) ) )
            {
              user = jid;
              write( out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>" );
            }
            else
            {
              write( out, "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>" );
            }
          }
          else if ( item.startsWith( "<iq" ) )
          {
            String id = attribute( item, "id" );
            if ( item.contains( "urn:ietf:params:xml:ns:xmpp-bind" ) )
            {
              Matcher resource = Pattern.compile( "<resource>([^<]*)</resource>" ).matcher( item );
              write( out, "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                          + user + "/" + ( resource.find() ? resource.group( 1 ) : "r1" ) + "</jid></bind></iq>" );
            }
            else
            {
              // An RFC 6120 server answers a get or set it does not support with an error and does
              // not reply to a result or error IQ. This stub answers every non-bind IQ with an
              // empty result that echoes the id.
              write( out, "<iq type='result' id='" + id + "'/>" );
            }
          }
          else if ( item.startsWith( "<message" ) && user != null )
          {
            String to = attribute( item, "to" );
            String bareTo = to == null ? null : to.replaceFirst( "/.*$", "" );
            Matcher body = Pattern.compile( "<body>([\\s\\S]*?)</body>" ).matcher( item );
            if ( accounts.containsKey( bareTo ) )
            {
              ReceivedMessage message = new ReceivedMessage( bareTo, null, body.find() ? unescape( body.group( 1 ) ) : null );
              message.fields.put( "from", user );
              message.fields.put( "type", attribute( item, "type" ) );
              received.add( message );
            }
            else
            {
              write( out, "<message type='error' to='" + user + "' from='" + to + "'><error type='cancel'>"
                          + "<item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>" );
            }
          }
        }
      }
    }
    catch ( IOException e )
    {
      // the session ends
    }
  }

  /** Takes the next complete top-level item (declaration, stream tag or element) off the buffer. */
  private static String nextItem( StringBuilder buffer )
  {
    int start = buffer.indexOf( "<" );
    if ( start < 0 )
    {
      return null;
    }
    buffer.delete( 0, start );
    int end;
    if ( buffer.indexOf( "<?" ) == 0 || buffer.indexOf( "<stream:stream" ) == 0 || buffer.indexOf( "</" ) == 0 )
    {
      end = buffer.indexOf( ">" ) + 1;
    }
    else
    {
      Matcher name = ELEMENT_NAME.matcher( buffer );
      int tagEnd = buffer.indexOf( ">" );
      if ( !name.find() || tagEnd < 0 )
      {
        return null;
      }
      if ( buffer.charAt( tagEnd - 1 ) == '/' )
      {
        end = tagEnd + 1;
      }
      else
      {
        String close = "</" + name.group( 1 ) + ">";
        int closeAt = buffer.indexOf( close );
        end = closeAt < 0 ? 0 : closeAt + close.length();
      }
    }
    if ( end <= 0 )
    {
      return null;
    }
    String item = buffer.substring( 0, end );
    buffer.delete( 0, end );
    return item;
  }

  private static String attribute( String element, String name )
  {
    String tag = element.substring( 0, element.indexOf( '>' ) );
    Matcher m = Pattern.compile( "\\s" + name + "=(['\"])([^'\"]*)\\1" ).matcher( tag );
    return m.find() ? m.group( 2 ) : null;
  }

  private static String text( String element )
  {
    return element.endsWith( "/>" ) ? "" : element.substring( element.indexOf( '>' ) + 1, element.lastIndexOf( "</" ) );
  }

  private static String unescape( String text )
  {
    return text.replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&quot;", "\"" ).replace( "&apos;", "'" ).replace( "&amp;", "&" );
  }

  private static void write( Writer out, String xml )
    throws IOException
  {
    out.write( xml );
    out.flush();
  }
}
