package com.selnotec.core.system.ws;

import com.selnotec.domain.security.RequiresAuthentication;

/**
 * For tests: the server implementation class that the test service definitions name.
 */
@Deprecated
@RequiresAuthentication( true )
public class EchoEndpoint
{
}
