/*
 * Sends one stored message as an SMS through the Clockwork client library. A fresh service is
 * built on each call from the per-channel config and the optional service URL held on this
 * instance. The config supplies the key, sender, long-message and truncation flags and an optional
 * proxy, and the message supplies the recipient, body and id. Both a result flagged unsuccessful
 * and a ClockworkException end as a MessageChannelException naming the recipient.
 */
package com.selnotec.core.message.channel.sms.clockwork;

import com.clockworksms.ClockWorkSmsService;
import com.clockworksms.ClockworkException;
import com.clockworksms.ClockworkSmsResult;
import com.clockworksms.InvalidCharacterActionEnum;
import com.clockworksms.SMS;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.Proxy;
import com.selnotec.domain.model.message.channel.sms.ClockworkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClockworkMessageChannel extends AbstractMessageChannel<ClockworkConfig> {

    private static final Logger log = LoggerFactory.getLogger(ClockworkMessageChannel.class);

    /**
     * The send URL; {@code null} keeps the client's own.
     */
    private String serviceUrl;

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void sendMessage(SchedulerConnection connection, Message message, ClockworkConfig clockworkCfg)
            throws MessageChannelException {

        // The service object is created per call, so config changes apply from the next send and
        // no client object is kept between sends.
        try {
            ClockWorkSmsService smsService = new ClockWorkSmsService(clockworkCfg.getApiKey());
            smsService.setSsl(true);
            if (serviceUrl != null) {
                smsService.setBaseUrl(serviceUrl);
            }
            smsService.setLongMessage(clockworkCfg.isLongMessagesEnabled());
            smsService.setTruncateMessage(clockworkCfg.isMessageTruncatingEnabled());
            smsService.setFrom(clockworkCfg.getFrom());
            // How invalid characters are handled is fixed here rather than taken from the config.
            smsService.setInvalidCharacterAction(InvalidCharacterActionEnum.Remove);

            Proxy proxy = clockworkCfg.getProxy();

            // The proxy and its credentials are set together, and only when a proxy is configured.
            if (proxy != null) {
                // Create and configure the Java proxy
                smsService.setProxy(createJavaProxy(proxy));
                smsService.setProxyUsername(proxy.getUsername());
                smsService.setProxyPassword(proxy.getPassword());
            }

            // The message id becomes the client id as a decimal string, so 42 gives "42"; a
            // message without an id sends null.
            SMS sms = new SMS(message.getToAddr(), message.getBody(),
                              message.getId() == null ? null : Long.toString(message.getId()));

            ClockworkSmsResult result = smsService.send(sms);

            // A returned result can still report failure, so its error code and message are copied
            // into the exception text.
            if (!result.isSuccess()) {
                throw new MessageChannelException("Error sending message to: " + message.getToAddr() +
                                                          ", error code: " + result.getErrorCode() +
                                                          ", error message: " + result.getErrorMessage());
            }
        } catch (ClockworkException e) {
            throw new MessageChannelException("Error sending message to: " + message.getToAddr(), e);
        }
    }

}
