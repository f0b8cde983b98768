/*
 * Turns a configured domain proxy into one of the two forms that concrete message channels can
 * use: a java.net.Proxy or a ProxyInfo. Both helpers return null for a null proxy and throw
 * MessageChannelException for any type other than HTTP, SOCKS4 and SOCKS5. They share no state.
 */
package com.selnotec.core.message.channel;

import com.selnotec.common.net.ProxyInfo;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Base class for message channels.</p>
 */
public abstract class AbstractMessageChannel<T extends MessageChannelConfig> implements IMessageChannel<T> {

    // ----------------------------------------------------------------------------------------------------------
    // Private static final fields
    // ----------------------------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger( AbstractMessageChannel.class );

    // ----------------------------------------------------------------------------------------------------------
    // Protected methods
    // ----------------------------------------------------------------------------------------------------------

    protected Proxy createJavaProxy( com.selnotec.domain.model.message.channel.Proxy proxy ) {
        // Null in gives null out, so callers need no separate check before converting an optional
        // proxy.
        if ( proxy == null ) {
            return null;
        }

        Proxy.Type javaProxyType;
        switch ( proxy.getType() ) {
            case HTTP:
                javaProxyType = Proxy.Type.HTTP;
                break;
            // java.net.Proxy has a single SOCKS type for both versions, so SOCKS4 and SOCKS5 both
            // map to SOCKS here; only createProxyInfo keeps the two versions apart.
            case SOCKS4:
                javaProxyType = Proxy.Type.SOCKS;
                break;
            case SOCKS5:
                javaProxyType = Proxy.Type.SOCKS;
                break;
            // Reached for any other enum constant; a null type fails earlier, because a switch on
            // a null enum throws NullPointerException.
            default:
                throw new MessageChannelException( "Unsupported proxy type: " + proxy.getType() );
        }

        // This InetSocketAddress constructor tries to resolve the host name at once. Only type,
        // host and port go into the result; credentials are carried only by createProxyInfo.
        InetSocketAddress javaProxyAddr = new InetSocketAddress( proxy.getHost(), proxy.getPort() );
        return new Proxy( javaProxyType, javaProxyAddr );
    }

    protected ProxyInfo createProxyInfo( com.selnotec.domain.model.message.channel.Proxy proxy ) {
        if ( proxy == null ) {
            return null;
        }

        // Unlike createJavaProxy, this copy keeps the SOCKS version and copies the username and
        // password as given, even when they are null.
        ProxyInfo proxyInfo = new ProxyInfo();

        switch ( proxy.getType() ) {
            case HTTP:
                proxyInfo.setType( ProxyInfo.Type.HTTP );
                break;
            case SOCKS4:
                proxyInfo.setType( ProxyInfo.Type.SOCKS4 );
                break;
            case SOCKS5:
                proxyInfo.setType( ProxyInfo.Type.SOCKS5 );
                break;
            default:
                throw new MessageChannelException( "Unsupported proxy type: " + proxy.getType() );
        }

        proxyInfo.setHost( proxy.getHost() );
        proxyInfo.setPort( proxy.getPort() );
        proxyInfo.setUsername( proxy.getUsername() );
        proxyInfo.setPassword( proxy.getPassword() );

        return proxyInfo;
    }
}
