/*
 * Synchronous client for the Clickatell Central REST API, built on HttpURLConnection. Every public
 * call goes through execute, which sends one authenticated request and returns the raw response
 * text, including the body of error responses. The caller parses that text into a map with Jackson
 * and passes it to checkForError, which throws ClickatellRestException whenever an "error" key is
 * present. Only after that does the caller read fields from the nested "data" object. Each call
 * opens and disconnects its own connection; the instance holds just the API key, the base URL and
 * one reused mapper.
 */
package com.selnotec.core.message.channel.sms.clickatell;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.MessageChannelException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Clickatell Central REST client.
 */
public class ClickatellCentralRestClient
{

    // -------------------------------------------------------------------------------------------------------------------
    // Class variables
    // -------------------------------------------------------------------------------------------------------------------

    private static final String CLICKATELL_REST_BASE_URL = "https://api.clickatell.com/rest/";

    /**
     * HTTP method names passed to execute.
     */
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String DELETE = "DELETE";

    // -------------------------------------------------------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------------------------------------------------------

    /**
     * The Central REST API key, sent as a Bearer token.
     */
    private String apiKey;

    /**
     * The resource path is appended directly to this value, so a replacement base URL must end
     * with a slash.
     */
    private String baseUrl = CLICKATELL_REST_BASE_URL;

    /**
     * One mapper, created in the constructor, serves every request and response.
     */
    private ObjectMapper objectMapper;

    // -------------------------------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------------------------------

    public ClickatellCentralRestClient( String apiKey )
    {
        this.apiKey = apiKey;
        this.objectMapper = new ObjectMapper();
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------------------------------

    /**
     * Sets the REST base URL (instead of <code>https://api.clickatell.com/rest/</code>).
     */
    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
    }

    /**
     * Reads data.balance from the account/balance resource. The service sends it as a string,
     * which is parsed to a double; a reply such as "12.5" gives 12.5.
     */
    public double getBalance() throws ClickatellRestException
    {
        // GET requests carry no body, so execute sends no Content-Type or Content-Length headers.
        String response = execute( "account/balance", GET, null );
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
        Map<String, Object> jsonResponse;
        try
        {
            jsonResponse = objectMapper.readValue( response, typeRef );
        }
        catch ( IOException e )
        {
            throw new ClickatellRestException( e );
        }
        // Must run before data is read, because an error reply may carry no data object.
        checkForError( jsonResponse );
        @SuppressWarnings( "unchecked" )
        Map<String, Object> objData = (Map<String, Object>) jsonResponse.get( "data" );
        String balance = (String) objData.get( "balance" );
        return Double.parseDouble( balance );
    }

    /**
     * Returns the minimum charge for sending to the number, or -1 when the service reports the
     * number as not routable.
     */
    public double getCoverage( String number ) throws ClickatellRestException
    {
        String response = execute( "coverage/" + number, GET, null );
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
        Map<String, Object> jsonResponse;
        try
        {
            jsonResponse = objectMapper.readValue( response, typeRef );
        }
        catch ( IOException e )
        {
            throw new ClickatellRestException( e );
        }
        checkForError( jsonResponse );
        @SuppressWarnings( "unchecked" )
        Map<String, Object> objData = (Map<String, Object>) jsonResponse.get( "data" );
        // toString lets the flag arrive either as a JSON boolean or as the text "true" or "false".
        if ( !Boolean.parseBoolean( objData.get( "routable" ).toString() ) )
        {
            // number is not routable
            return -1;
        }
        return Double.parseDouble( objData.get( "minimumCharge" ).toString() );
    }

    /**
     * Looks up a sent message by its API message id and copies the fields of data into a new
     * Message; number, content and error stay null.
     */
    public Message getMessageStatus( String messageId ) throws ClickatellRestException
    {
        String response = execute( "message/" + messageId, GET, null );
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
        Map<String, Object> obj;
        try
        {
            obj = objectMapper.readValue( response, typeRef );
        }
        catch ( IOException e )
        {
            throw new ClickatellRestException( e );
        }
        checkForError( obj );
        Message msg = new Message();
        @SuppressWarnings( "unchecked" )
        Map<String, Object> objData = (Map<String, Object>) obj.get( "data" );
        msg.messageId = (String) objData.get( "apiMessageId" );
        msg.clientMessageId = (String) objData.get( "clientMessageId" );
        // String.valueOf accepts a numeric or textual charge; a missing charge becomes the text
        // "null".
        msg.charge = String.valueOf( objData.get( "charge" ) );
        msg.status = (String) objData.get( "messageStatus" );
        msg.description = (String) objData.get( "description" );
        return msg;
    }

    /**
     * Sends one text to one number and returns the API message id the service assigns to it.
     */
    public String sendMessage( String number, String message, String from, String clientMessageId )
            throws ClickatellRestException
    {
        JsonDataMap requestJson = new JsonDataMap();
        requestJson.put( "text", message );
        // The API expects a list of recipients, so the single number is wrapped in a one-element
        // array.
        requestJson.put( "to", new String[]{ number } );
        // A blank sender or client message id is left out of the request rather than sent empty.
        if ( StringUtils.isNotBlank( from ) )
        {
            requestJson.put( "from", from );
        }
        if ( StringUtils.isNotBlank( clientMessageId ) )
        {
            requestJson.put( "clientMessageId", clientMessageId );
        }
        String response = execute( "message", POST, requestJson );
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
        Map<String, Object> jsonResponse;
        try
        {
            jsonResponse = objectMapper.readValue( response, typeRef );
        }
        catch ( IOException e )
        {
            throw new ClickatellRestException( e );
        }
        checkForError( jsonResponse );
        @SuppressWarnings( "unchecked" )
        Map<String, Object> objData = (Map<String, Object>) jsonResponse.get( "data" );
        @SuppressWarnings( "unchecked" )
        List<Map<String, Object>> responseMsgArray = (List<Map<String, Object>>) objData.get( "message" );
        // Only one recipient is sent, so only the first entry of data.message is inspected.
        Map<String, Object> firstResponseMsg = responseMsgArray.get( 0 );
        // Each message entry can carry its own error even when the top-level reply has none.
        checkForError( firstResponseMsg );
        // A reply without an error but with accepted false still fails the send.
        if ( !Boolean.parseBoolean( firstResponseMsg.get( "accepted" ).toString() ) )
        {
            throw new MessageChannelException( "Message was not accepted by Clickatell Central REST service" );
        }
        return (String) firstResponseMsg.get( "apiMessageId" );
    }

    /**
     * Stops a pending message with a DELETE on its resource and returns the id, status and
     * description the service reports.
     */
    public Message stopMessage( String messageId ) throws ClickatellRestException
    {
        String response = execute( "message/" + messageId, DELETE, null );
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() { };
        Map<String, Object> obj;
        try
        {
            obj = objectMapper.readValue( response, typeRef );
        }
        catch ( IOException e )
        {
            throw new ClickatellRestException( e );
        }
        checkForError( obj );
        Message msg = new Message();
        @SuppressWarnings( "unchecked" )
        Map<String, Object> objData = (Map<String, Object>) obj.get( "data" );
        msg.messageId = (String) objData.get( "apiMessageId" );
        msg.status = (String) objData.get( "messageStatus" );
        msg.description = (String) objData.get( "description" );
        return msg;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------------------------------------------------

    private void checkForError( Map<String, Object> jsonObj ) throws ClickatellRestException
    {
        // A reply without an "error" key is treated as success and the method returns without
        // throwing.
        Object objError = jsonObj.get( "error" );
        if ( objError == null )
        {
            return;
        }
        // typically, 'error' is either a String or an Object
        if ( objError instanceof String )
        {
            throw new ClickatellRestException( (String) objError );
        }
        if ( objError instanceof Map )
        {
            @SuppressWarnings( "unchecked" )
            Map<String, Object> mapError = (Map<String, Object>) objError;
            // Jackson reads small JSON integers as Integer, which this cast relies on.
            Integer errorCode = (Integer) mapError.get( "code" );
            String errorDesc = (String) mapError.get( "description" );
            if ( errorCode == null )
            {
                throw new ClickatellRestException( errorDesc );
            }
            // For example, an error object with code 101 and description "Invalid" yields the
            // message "[101] Invalid".
            throw new ClickatellRestException( "[" + errorCode + "] " + errorDesc );
        }
        // Any other JSON type under "error", such as a number or a list, is still treated as a
        // failure.
        throw new ClickatellRestException( "Unexpected type of error object: " + objError.getClass()
                .getName() );
    }

    /**
     * Makes calls to the Clickatell Central REST API.
     *
     * @param resource  the resource to be called (to be appended to <code>https://api.clickatell.com/rest/</code>).
     * @param method    the HTTP method (<code>POST</code>, <code>GET</code>, <code>PUT</code> or <code>DELETE</code>).
     * @param jsonRequest the request data object to be converted to JSON and sent to the service (or <code>null</code>).
     * @return the service response
     * @throws ClickatellRestException    if the communication fails
     */
    private String execute( String resource, String method, JsonDataMap jsonRequest )
        throws ClickatellRestException
    {
        HttpURLConnection connection = null;
        try
        {
            // For example, the resource "message/abc" is appended to the base URL to form the full
            // request URL.
            URL url = new URL( baseUrl + resource );

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod( method );

            // Required HTTP protocol headers

            connection.setRequestProperty( "Host", url.getHost() );
            connection.setRequestProperty( "X-Version", "1" );
            // The API key is sent as a Bearer token, and X-Version selects version 1 of the API.
            connection.setRequestProperty( "Authorization", "Bearer " + apiKey );
            connection.setRequestProperty( "Accept", "application/json" );

            // Only sendMessage passes a body; the GET and DELETE calls pass null and send none.
            byte[] dataPacketBytes = null;
            if ( jsonRequest != null )
            {
                String jsonRequestStr = objectMapper.writeValueAsString( jsonRequest );
                dataPacketBytes = jsonRequestStr.getBytes( StandardCharsets.UTF_8 );
            }

            // Populate Content-Type and Content-Length request headers

            if ( dataPacketBytes != null )
            {
                // The body is declared as UTF-8, matching the encoding used in getBytes above.
                connection.setRequestProperty( "Content-Type", "application/json; charset=utf-8" );
                connection.setRequestProperty( "Content-Length", Integer.toString( dataPacketBytes.length ) );
            }

            connection.setUseCaches( false );
            connection.setDoInput( true );
            // Output is enabled only when there is a body to write.
            connection.setDoOutput( ( dataPacketBytes != null ) );

            // send JSON request data

            if ( dataPacketBytes != null )
            {
                OutputStream outs = null;

                try
                {
                    outs = connection.getOutputStream();
                    outs.write( dataPacketBytes );
                    outs.flush();
                }
                finally
                {
                    // The output stream is closed even if the write fails.
                    IOUtils.close( outs );
                }
            }

            // completes the request so that the error stream becomes available
            connection.getResponseCode();
            // The error stream is non-null only for an error status, so error bodies are returned
            // like normal ones and surface through checkForError in the callers.
            InputStream stream = connection.getErrorStream();
            if ( stream == null )
            {
                stream = connection.getInputStream();
            }
            // The response body is decoded as UTF-8.
            BufferedReader responseReader = new BufferedReader( new InputStreamReader( stream, StandardCharsets.UTF_8 ) );
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined with a newline each and the trailing newline is removed by the trim
            // below.
            while ( ( line = responseReader.readLine() ) != null )
            {
                response.append( line );
                response.append( "\n" );
            }
            IOUtils.close( responseReader );
            return response.toString().trim();
        }
        catch ( IOException e )
        {
            // Connection failures and JSON serialization failures both become
            // ClickatellRestException.
            throw new ClickatellRestException( e );
        }
        finally
        {
            if ( connection != null )
            {
                // Each request drops its connection in the finally block, whether it succeeded or
                // not.
                connection.disconnect();
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------------------------------------------------

    public class Message
    {
        /**
         * Field holder filled by getMessageStatus and stopMessage; any field the service does not
         * return stays null.
         */
        public String number;
        public String messageId;
        public String clientMessageId;
        public String content;
        public String charge;
        public String status;
        public String description;
        public String error;

        /**
         * Prints every field, including those a given call leaves null.
         */
        @Override
        public String toString()
        {
            return new StringBuilder( Message.class.getName() )
                    .append( '[' )
                    .append( "number=" )
                    .append( this.number )
                    .append( ", messageId=" )
                    .append( this.messageId )
                    .append( ", clientMessageId=" )
                    .append( this.clientMessageId )
                    .append( ", content=" )
                    .append( this.content )
                    .append( ", charge=" )
                    .append( this.charge )
                    .append( ", status=" )
                    .append( this.status )
                    .append( ", error=" )
                    .append( this.error )
                    .append( ", description=" )
                    .append( this.description )
                    .append( ']' )
                    .toString();
        }
    }
}
