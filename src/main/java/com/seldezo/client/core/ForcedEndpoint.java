/*
 * Tunnel target that also records, at construction, whether the endpoint is forced; the flag
 * cannot change afterwards.
 */
package com.seldezo.client.core;

import app.transport.ServerAddress;

class ForcedEndpoint extends TunnelTarget
{
	private boolean forced;
	
    public ForcedEndpoint(ServerAddress address, boolean tunnel, boolean forced)
    {
        super(address, tunnel);
        this.forced = forced;
    }
    
    public boolean isForced()
    {
    	return forced;
    }
}
