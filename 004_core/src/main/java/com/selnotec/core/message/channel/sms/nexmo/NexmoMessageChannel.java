/*
 * Sends one stored message as an SMS through the Nexmo client library. The token auth, HTTP
 * wrapper and SMS client are built afresh on each call from the channel config and the REST base
 * URI held on this instance. The send counts as successful when any part of the submission
 * response reports OK; otherwise the first failing status and its text go into the error. Every
 * exception raised inside the send is wrapped in a MessageChannelException naming the recipient.
 */
package com.selnotec.core.message.channel.sms.nexmo;

import com.nexmo.client.HttpConfig;
import com.nexmo.client.HttpWrapper;
import com.nexmo.client.auth.TokenAuthMethod;
import com.nexmo.client.sms.MessageStatus;
import com.nexmo.client.sms.SmsClient;
import com.nexmo.client.sms.SmsSubmissionResponse;
import com.nexmo.client.sms.SmsSubmissionResponseMessage;
import com.nexmo.client.sms.messages.TextMessage;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.sms.NexmoConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NexmoMessageChannel extends AbstractMessageChannel<NexmoConfig> {

    private static final Logger log = LoggerFactory.getLogger(NexmoMessageChannel.class);

    /**
     * This is the default endpoint, used unless the setter replaces it; it is read on each send,
     * so a change takes effect on the next call.
     */
    private String restBaseUri = "https://rest.nexmo.com";

    public void setRestBaseUri(String restBaseUri) {
        this.restBaseUri = restBaseUri;
    }

    @Override
    public void sendMessage(SchedulerConnection connection, Message message, NexmoConfig nexmoCfg)
            throws MessageChannelException {

        try {
            TokenAuthMethod authMethod = new TokenAuthMethod(nexmoCfg.getApiKey(), nexmoCfg.getApiSecret());
            HttpWrapper httpWrapper = new HttpWrapper(HttpConfig.builder().restBaseUri(restBaseUri).build(), authMethod);
            SmsClient client = new SmsClient(httpWrapper);

            MessageStatus firstErrorStatus = null;
            String firstErrorText = null;

            // A missing sender becomes an empty string, so the sender argument is never null.
            TextMessage sms = new TextMessage(nexmoCfg.getFrom() == null ? "" : nexmoCfg.getFrom(),
                    message.getToAddr(),
                    message.getBody());

            SmsSubmissionResponse response = client.submitMessage(sms);

            boolean successResponseMsgDetected = false;

            // The response can hold several parts. If the statuses are OK followed by an error,
            // the send passes; if both parts are errors, only the first status and text are kept.
            for (SmsSubmissionResponseMessage responseMsg : response.getMessages()) {

                if (responseMsg.getStatus() == MessageStatus.OK) {
                    successResponseMsgDetected  = true;
                } else if (firstErrorStatus == null) {
                    firstErrorStatus = responseMsg.getStatus();
                    firstErrorText = responseMsg.getErrorText();
                }
            }

            // With an empty list of parts neither branch runs, so the send fails and the message
            // shows null for both status and text.
            if (!successResponseMsgDetected) {
                throw new MessageChannelException("Error sending message to: " + message.getToAddr() +
                                                          ", error status: " + firstErrorStatus +
                                                          ", error text: " + firstErrorText);
            }
        } catch (Exception e) {
            throw new MessageChannelException("Error sending message to: " + message.getToAddr(), e);
        }
    }

}
