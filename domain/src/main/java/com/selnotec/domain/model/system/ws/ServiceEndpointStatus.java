package com.selnotec.domain.model.system.ws;

/**
 * Status of a service endpoint.
 */
public enum ServiceEndpointStatus
{
  STARTED,
  STOPPED;
}
