/*
 * Declares the endpoint registry contract: reading defined and stored services, endpoints and
 * operations, starting or stopping an endpoint, recording and resetting per-operation statistics,
 * and reconciling stored services with the defined ones.
 */
package com.selnotec.core.system.ws;

import com.selnotec.core.IService;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;

import java.util.Calendar;
import java.util.List;

public interface IEndpointRegistryService extends IService
{
  List<Service> getDefinedServices();

  ServiceEndpoint getEndpoint( Long endpointId );

  ServiceEndpoint getEndpointByImplClass( String implClassName );

  List<ServiceEndpoint> getEndpoints( Long serviceId );

  ServiceEndpointOperation getOperationByName( Long endpointId, String operationName );

  Service getServiceForEndpoint( Long endpointId );

  List<Service> getServices();

  void resetEndpointStatistics( Long endpointId );

  void startEndpoint( Long endpointId );

  void stopEndpoint( Long endpointId );

  void updateOperationStatistics( Long operationId, Calendar startedAt, Calendar finishedAt, String errorDesc );

  /**
   * EndpointRegistryService implements this as an insert-or-update pass over the defined services,
   * followed by deletion of stored services no longer defined.
   */
  void updateServices();
}
