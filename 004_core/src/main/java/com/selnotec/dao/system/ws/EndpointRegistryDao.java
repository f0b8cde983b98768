package com.selnotec.dao.system.ws;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;

import java.util.Calendar;
import java.util.List;

import org.hibernate.type.StringType;

/**
 * The web-service endpoint registry ({@code qd_ws_service}, {@code qd_ws_service_endpoint},
 * {@code qd_ws_service_endpoint_op}). Storing or deleting a service does the same to its endpoints
 * and their operations, and storing an endpoint to its operations.
 */
public class EndpointRegistryDao
  extends AbstractDao
{
  /**
   * Returns the service of the given name, or null.
   */
  public Service getServiceByName( String name )
  {
    return getSession().createQuery( "from Service s where s.name = :name", Service.class )
      .setParameter( "name", name )
      .uniqueResult();
  }

  /**
   * Stores a new service with its endpoints and their operations.
   */
  public void insertService( Service service )
  {
    getSession().save( service );
  }

  /**
   * Writes the service; endpoints and operations added to its lists are stored.
   */
  public void updateService( Service service )
  {
    getSession().saveOrUpdate( service );
  }

  /**
   * Returns all services, ordered by name, in a list that the caller may change.
   */
  public List<Service> getServices()
  {
    return getSession().createQuery( "from Service s order by s.name", Service.class ).list();
  }

  /**
   * Deletes the service with its endpoints and their operations.
   */
  public void deleteServiceById( Long serviceId )
  {
    getSession().delete( getSession().load( Service.class, serviceId ) );
  }

  /**
   * Returns the endpoint with the given ID, or null.
   */
  public ServiceEndpoint getEndpoint( Long endpointId )
  {
    return getSession().get( ServiceEndpoint.class, endpointId );
  }

  /**
   * Returns the endpoint with the given server implementation class, or null.
   */
  public ServiceEndpoint getEndpointByImplClass( String implClassName )
  {
    return getSession().createQuery( "from ServiceEndpoint e where e.serverImplClass = :implClass", ServiceEndpoint.class )
      .setParameter( "implClass", implClassName )
      .uniqueResult();
  }

  /**
   * Returns the endpoints of the given service in a list that the caller may change.
   */
  public List<ServiceEndpoint> getEndpoints( Long serviceId )
  {
    return getSession().createQuery( "from ServiceEndpoint e where e.service.id = :serviceId order by e.id", ServiceEndpoint.class )
      .setParameter( "serviceId", serviceId )
      .list();
  }

  /**
   * Writes the endpoint; operations added to its list are stored.
   */
  public void updateEndpoint( ServiceEndpoint endpoint )
  {
    getSession().saveOrUpdate( endpoint );
  }

  /**
   * Deletes the endpoint with its operations.
   */
  public void deleteEndpointById( Long endpointId )
  {
    ServiceEndpoint endpoint = getSession().load( ServiceEndpoint.class, endpointId );
    endpoint.getService().getEndpoint().removeIf( e -> endpointId.equals( e.getId() ) );
    getSession().delete( endpoint );
  }

  /**
   * Returns the operation of the given name of the given endpoint, or null.
   */
  public ServiceEndpointOperation getOperationByName( Long endpointId, String operationName )
  {
    return getSession().createQuery( "from ServiceEndpointOperation o where o.endpoint.id = :endpointId and o.name = :name",
                                     ServiceEndpointOperation.class )
      .setParameter( "endpointId", endpointId )
      .setParameter( "name", operationName )
      .uniqueResult();
  }

  /**
   * Returns the service of the given endpoint, or null if there is no such endpoint.
   */
  public Service getServiceForEndpoint( Long endpointId )
  {
    return getSession().createQuery( "select e.service from ServiceEndpoint e where e.id = :endpointId", Service.class )
      .setParameter( "endpointId", endpointId )
      .uniqueResult();
  }

  public void updateOperation( ServiceEndpointOperation operation )
  {
    getSession().saveOrUpdate( operation );
  }

  /**
   * Deletes the operation.
   */
  public void deleteOperationById( Long operationId )
  {
    ServiceEndpointOperation operation = getSession().load( ServiceEndpointOperation.class, operationId );
    operation.getEndpoint().getOperation().removeIf( o -> operationId.equals( o.getId() ) );
    getSession().delete( operation );
  }

  /**
   * Clears the call statistics of the operations of the given endpoint.
   */
  public void resetOperationStatistics( Long endpointId )
  {
    for ( ServiceEndpointOperation operation : getSession().load( ServiceEndpoint.class, endpointId ).getOperation() )
    {
      operation.setLastStartedAt( null );
      operation.setLastFinishedAt( null );
      operation.setLastDuration( null );
      operation.setLastErrorDesc( null );
      operation.setCountSuccess( 0L );
      operation.setTimeSuccess( 0L );
      operation.setCountError( 0L );
      operation.setTimeError( 0L );
    }
  }

  /**
   * Records a call of the operation: it becomes the last call, and counts towards the successful
   * calls if errorDesc is null, else towards the failed calls. The counters are increased in the
   * database, so concurrent calls are all counted.
   */
  public void updateOperationStatistics( Long operationId, Calendar startedAt, Calendar finishedAt, String errorDesc )
  {
    long duration = finishedAt.getTimeInMillis() - startedAt.getTimeInMillis();

    String counters = errorDesc == null
      ? "o.countSuccess = coalesce( o.countSuccess, 0 ) + 1, o.timeSuccess = coalesce( o.timeSuccess, 0 ) + :duration"
      : "o.countError = coalesce( o.countError, 0 ) + 1, o.timeError = coalesce( o.timeError, 0 ) + :duration";

    getSession().createQuery( "update ServiceEndpointOperation o set o.lastStartedAt = :startedAt, o.lastFinishedAt = :finishedAt, " +
                              "o.lastDuration = :duration, o.lastErrorDesc = :errorDesc, " + counters + " where o.id = :operationId" )
      .setParameter( "startedAt", startedAt )
      .setParameter( "finishedAt", finishedAt )
      .setParameter( "duration", duration )
      .setParameter( "errorDesc", errorDesc, StringType.INSTANCE )
      .setParameter( "operationId", operationId )
      .executeUpdate();
  }
}
