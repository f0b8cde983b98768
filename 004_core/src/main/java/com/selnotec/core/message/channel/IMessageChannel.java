package com.selnotec.core.message.channel;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

/**
 * <p>A <em>message channel</em> is responsible for sending a message to one of the supported
 * media.</p>
 */
public interface IMessageChannel<T extends MessageChannelConfig> extends IService {

    // ----------------------------------------------------------------------------------------------------------
    // Public operations
    // ----------------------------------------------------------------------------------------------------------

    /**
     * Sends the specified message to the media defined by the message channel. All media-related metadata
     * is specified in the passed in message channel configuration.
     *
     * @param connection     the {@link SchedulerConnection} instance with respect to which the message is prepared; may be
     *                       <code>null</code>.
     * @param message        the {@link Message} to be sent.
     * @param channelConfig  media-related metadata.
     *
     * @throws MessageChannelException if an error occurs while sending the message.
     */
    void sendMessage( SchedulerConnection connection, Message message, T channelConfig )
            throws MessageChannelException;
}
