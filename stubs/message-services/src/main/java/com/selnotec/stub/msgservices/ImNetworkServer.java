/*
 * Stand-in for the receiving ends of the outside message services (tests only): the login host of a
 * closed IM network (AIM, ICQ, Yahoo! Messenger) for the client in stubs/im-networks. It checks the
 * login against its accounts and keeps each message sent to a known account; the recipient of a
 * message is the account name.
 */
package com.selnotec.stub.msgservices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ImNetworkServer
  extends AccountServer
{
  public ImNetworkServer()
    throws IOException
  {
    super( "im-network-server" );
  }

  public ImNetworkServer withAccount( String username, String password )
  {
    accounts.put( username, password );
    return this;
  }

  @Override
  void serve( Socket socket )
  {
    try ( Socket s = socket;
          BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), StandardCharsets.US_ASCII ) );
          Writer out = new OutputStreamWriter( s.getOutputStream(), StandardCharsets.US_ASCII ) )
    {
      String network = null;
      String user = null;
      String line;
      while ( ( line = in.readLine() ) != null && !line.equals( "BYE" ) )
      {
        String[] parts = line.split( " " );
        String answer;
        if ( parts[ 0 ].equals( "LOGIN" ) && parts.length == 4 )
        {
          String password = accounts.get( decode( parts[ 2 ] ) );
          if ( password != null && password.equals( decode( parts[ 3 ] ) ) )
          {
            network = decode( parts[ 1 ] );
            user = decode( parts[ 2 ] );
            answer = "OK";
          }
          else
          {
            answer = "ERR invalid username or password";
          }
        }
        else if ( parts[ 0 ].equals( "MSG" ) && parts.length == 3 && user != null )
        {
          String to = decode( parts[ 1 ] );
          if ( accounts.containsKey( to ) )
          {
            ReceivedMessage message = new ReceivedMessage( to, null, decode( parts[ 2 ] ) );
            message.fields.put( "network", network );
            message.fields.put( "from", user );
            received.add( message );
            answer = "OK";
          }
          else
          {
            answer = "ERR unknown recipient: " + to;
          }
        }
        else
        {
          answer = "ERR not logged in or bad command";
        }
        out.write( answer + "\n" );
        out.flush();
      }
    }
    catch ( IOException e )
    {
      // the session ends
    }
  }

  private static String decode( String field )
  {
    return new String( Base64.getDecoder().decode( field ), StandardCharsets.UTF_8 );
  }
}
