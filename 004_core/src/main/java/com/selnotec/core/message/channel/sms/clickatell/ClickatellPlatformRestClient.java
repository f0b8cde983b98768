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
 * Clickatell Platform REST HTTP client.
 * <p/>
 * <b>Note:</b> This is not a full-blown implementation of the Clickatell Platform REST API but a primitive client
 * that allows sending single SMS messages, checking their status, stopping them, checking coverage and
 * retrieving account balance.
 */
public class ClickatellPlatformRestClient {
    private static final String CLICKATELL_REST_BASE_URL = "https://platform.clickatell.com/";

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String DELETE = "DELETE";

    /**
     * Sent unchanged as the Authorization header of every request, with no scheme prefix added.
     */
    private String apiKey;
    private String baseUrl = CLICKATELL_REST_BASE_URL;
    private ObjectMapper objectMapper;

    /**
     * Creates a new Clickatell Platform REST HTTP client instance.
     *
     * @param apiKey the API Key of the Clickatell Account to use.
     */
    public ClickatellPlatformRestClient(String apiKey) {
        this.apiKey = apiKey;
        // One mapper serves both request serialisation and response parsing for this client.
        objectMapper = new ObjectMapper();
    }

    /**
     * Sets the REST base URL (instead of <code>https://platform.clickatell.com/</code>).
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the current balance of the Clickatell account.
     *
     * @return the balance value.
     * @throws ClickatellRestException in case of an error returned by the REST interface,
     *                                 networking error or an unexpected error.
     */
    public double getBalance() throws ClickatellRestException {
        String response = execute("account/balance", GET, null);
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
        };

        Map<String, Object> jsonResponse;

        try {
            jsonResponse = objectMapper.readValue(response, typeRef);
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        }

        // Runs before "data" is read so that a service error surfaces as a ClickatellRestException
        // carrying its code and description.
        checkForError(jsonResponse);

        Map<String, Object> objData = (Map<String, Object>) jsonResponse.get("data");

        // The cast requires "balance" to be a JSON string; parseDouble then turns e.g. "12.50"
        // into 12.5.
        String balance = (String) objData.get("balance");
        return Double.parseDouble(balance);
    }

    /**
     * Checks whether a phone number is routable and returns the pricing.
     *
     * @param number the phone number (including country code)
     * @return the minimum charge set for the phone number, or -1 if the phone number
     * is not routable.
     * @throws ClickatellRestException in case of an error returned by the REST interface,
     *                                 networking error or an unexpected error.
     */
    public double getCoverage(String number) throws ClickatellRestException {
        // The number is appended to the path as given, with no URL encoding applied.
        String response = execute("coverage/" + number, GET, null);

        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
        };

        Map<String, Object> jsonResponse;

        try {
            jsonResponse = objectMapper.readValue(response, typeRef);
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        }

        checkForError(jsonResponse);

        Map<String, Object> objData = (Map<String, Object>) jsonResponse.get("data");

        // toString() lets "routable" parse whether the JSON holds a boolean or a string; a missing
        // key throws NullPointerException.
        if (!Boolean.parseBoolean(objData.get("routable").toString())) {
            // -1 marks an unroutable number, so callers must not treat it as a price.
            return -1;
        } else {
            // toString() accepts a numeric or string charge, e.g. 0.8 or "0.8" both give 0.8.
            return Double.parseDouble(objData.get("minimumCharge").toString());
        }
    }

    /**
     * Returns the message status for a message with the given message id.
     *
     * @param messageId the message id provided by Clickatell (NOT the client message id).
     * @return the {@link Message} instance for the specified message id.
     * @throws ClickatellRestException in case of an error returned by the REST interface,
     *                                 networking error or an unexpected error.
     */
    public Message getMessageStatus(String messageId) throws ClickatellRestException {
        String response = execute("message/" + messageId, GET, null);
        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
        };

        Map<String, Object> obj;

        try {
            obj = objectMapper.readValue(response, typeRef);
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        }

        checkForError(obj);

        Message msg = new Message();

        Map<String, Object> objData = (Map<String, Object>) obj.get("data");

        // messageId holds the Clickatell apiMessageId, which is distinct from the client message
        // id below.
        msg.messageId = (String) objData.get("apiMessageId");
        msg.clientMessageId = (String) objData.get("clientMessageId");
        // String.valueOf accepts a numeric charge; a missing charge becomes the text "null", not
        // null.
        msg.charge = String.valueOf(objData.get("charge"));
        msg.status = (String) objData.get("messageStatus");
        msg.description = (String) objData.get("description");

        return msg;
    }

    /**
     * Sends the given message.
     *
     * @param number the recipient of the message.
     * @param message SMS text to be sent.
     * @param from the optional sender; ignored if blank.
     * @param clientMessageId the optional client message id; ignored if blank.
     * @return the message ID of the submitted message.
     * @throws MessageChannelException if the message was not accepted by the Clickatell Platform REST service.
     * @throws ClickatellRestException in case of an error returned by the REST interface,
     *                                 networking error or an unexpected error.
     */
    public String sendMessage(String number,
                              String message,
                              String from,
                              String clientMessageId)
            throws ClickatellRestException {
        JsonDataMap requestJson = new JsonDataMap();
        requestJson.put("content", message);
        // Declares UTF-8, the encoding execute uses for the request body bytes and Content-Type
        // header.
        requestJson.put("charset", StandardCharsets.UTF_8);
        // The API takes an array of recipients, but only one is sent, so only the first entry of
        // "messages" is read below.
        requestJson.put("to", new String[]{number});

        // A blank sender or client id is left out of the request entirely rather than sent empty.
        if (StringUtils.isNotBlank(from)) {
            requestJson.put("from", from);
        }

        if (StringUtils.isNotBlank(clientMessageId)) {
            requestJson.put("clientMessageId", clientMessageId);
        }

        String response = execute("messages", POST, requestJson);

        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
        };

        Map<String, Object> jsonResponse;

        try {
            jsonResponse = objectMapper.readValue(response, typeRef);
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        }

        // Errors are checked twice: here at the top level for a failed request, then on the
        // message entry for a per-recipient error.
        checkForError(jsonResponse);

        List<Map<String, Object>> responseMsgArray = (List<Map<String, Object>>) jsonResponse.get("messages");
        // An empty "messages" list throws IndexOutOfBoundsException here.
        Map<String, Object> firstResponseMsg = responseMsgArray.get(0);

        checkForError(firstResponseMsg);

        // toString() tolerates a boolean or string "accepted"; a missing key throws
        // NullPointerException.
        boolean accepted = Boolean.parseBoolean(firstResponseMsg.get("accepted").toString());

        if (accepted) {
            return (String) firstResponseMsg.get("apiMessageId");
        } else {
            // A rejection without an error object is reported as a MessageChannelException rather
            // than a ClickatellRestException.
            throw new MessageChannelException("Message was not accepted by Clickatell Platform REST service");
        }
    }

    /**
     * Stops/cancels the given message.
     *
     * @param messageId the message ID provided by Clickatell (NOT the client message id).
     * @return the {@link Message} instance for the specified message id.
     * @throws ClickatellRestException in case of an error returned by the REST interface,
     *                                 networking error or an unexpected error.
     */
    public Message stopMessage(String messageId) throws ClickatellRestException {
        // DELETE on the same resource that getMessageStatus reads with GET; only three fields are
        // filled, so clientMessageId and charge stay null.
        String response = execute("message/" + messageId, DELETE, null);

        TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
        };

        Map<String, Object> obj;

        try {
            obj = objectMapper.readValue(response, typeRef);
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        }

        checkForError(obj);

        Message msg = new Message();

        Map<String, Object> objData = (Map<String, Object>) obj.get("data");

        msg.messageId = (String) objData.get("apiMessageId");
        msg.status = (String) objData.get("messageStatus");
        msg.description = (String) objData.get("description");

        return msg;
    }

    /**
     * Checks whether the JSON object returned by the Clickatell Platform REST service contains an error.
     * If it does, it throws a ClickatellRestException that represents the error.
     *
     * @param jsonObj the JSON container representing the response data.
     * @throws ClickatellRestException if a Clickatell Platform REST service error was detected.
     */
    private void checkForError(Map<String, Object> jsonObj) throws ClickatellRestException {
        // A missing or JSON-null "error" means the call succeeded.
        Object objError = jsonObj.get("error");

        if (objError == null) {
            return;
        }

        // NOTE: "error" data type gets object mapped to either String or Map. Good.

        if (objError instanceof String) {
            throw new ClickatellRestException((String) objError);
        } else if (objError instanceof Map) {
            Map<String, Object> mapError = (Map<String, Object>) objError;

            // Jackson maps a JSON integer that fits in an int to Integer; a larger code would
            // arrive as Long and fail this cast.
            Integer errorCode = (Integer) mapError.get("code");
            String errorDesc = (String) mapError.get("description");

            // Without a code only the description is used; code 101 with description "Bad request"
            // gives "[101] Bad request".
            if (errorCode == null) {
                throw new ClickatellRestException(errorDesc);
            }

            throw new ClickatellRestException("[" + errorCode + "] " + errorDesc);
        } else {
            throw new ClickatellRestException("Unexpected type of error object: " + objError.getClass().getName());
        }
    }

    /**
     * Executes a Clickatell Platform REST service request.
     *
     * @param resource the REST resource.
     * @param method the HTTP method to use.
     * @param jsonRequest the JSON request representation to be sent in the body of the request.
     * @return the response returned by the Clickatell Platform REST service.
     * @throws ClickatellRestException if a networking or an unexpected error occurred.
     */
    private String execute(String resource, String method, JsonDataMap jsonRequest) throws ClickatellRestException {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(baseUrl + resource);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(method);
            connection.setRequestProperty("Host", url.getHost());
            connection.setRequestProperty("Authorization", apiKey);

            connection.setRequestProperty( "Accept", "application/json" );

            // Stays null for GET and DELETE calls, which pass no request; that null drives the
            // header, doOutput and write steps below.
            byte[] dataPacketBytes = null;

            if (jsonRequest != null) {
                String jsonRequestStr = objectMapper.writeValueAsString(jsonRequest);

                dataPacketBytes = jsonRequestStr.getBytes(StandardCharsets.UTF_8);
            }

            // Set the content headers only if there is data to be sent in the request body
            if (dataPacketBytes != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(dataPacketBytes.length));
            }

            connection.setUseCaches(false);

            connection.setDoInput(true);
            connection.setDoOutput(dataPacketBytes != null);

            // Send message request packet only if there is some data to send
            if (dataPacketBytes != null) {
                OutputStream outs = null;

                try {
                    outs = connection.getOutputStream();
                    outs.write(dataPacketBytes);
                    outs.flush();
                } finally {
                    // The body stream is closed before the response code is requested, so the
                    // request is complete first.
                    IOUtils.close(outs);
                }
            }

            // Called for its effect: it sends the request and reads the status, after which
            // getErrorStream returns the body of an error reply and null otherwise.
            connection.getResponseCode();

            // Now read in the response.
            // In case of error response we get the error stream.
            InputStream stream = connection.getErrorStream();

            if (stream == null) {
                stream = connection.getInputStream();
            }

            BufferedReader responseReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line;

            StringBuilder response = new StringBuilder();

            // Lines are rejoined with "\n" and the result trimmed; the JSON parser ignores the
            // whitespace change.
            while ((line = responseReader.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }

            IOUtils.close(responseReader);

            return response.toString().trim();
        } catch (IOException e) {
            throw new ClickatellRestException(e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * Clickatell message data.
     */
    public class Message {
        /**
         * Fields not set by the calling method stay null: getMessageStatus fills five, stopMessage
         * three, and neither sets number, content or error.
         */
        public String number;
        public String messageId;
        public String clientMessageId;
        public String content;
        public String charge;
        public String status;
        public String error;
        public String description;

        @Override
        public String toString() {
            return new StringBuilder(ClickatellPlatformRestClient.Message.class.getName())
                    .append('[')
                    .append("number=").append(number)
                    .append(", messageId=").append(messageId)
                    .append(", clientMessageId=").append(clientMessageId)
                    .append(", content=").append(content)
                    .append(", charge=").append(charge)
                    .append(", status=").append(status)
                    .append(", error=").append(error)
                    .append(", description=").append(description)
                    .append(']')
                    .toString();
        }
    }
}
