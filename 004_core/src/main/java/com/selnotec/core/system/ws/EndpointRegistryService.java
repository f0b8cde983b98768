/*
 * Keeps a registry of web service endpoints in two forms: services defined in an XML resource, and
 * services persisted through the DAO. initialize unmarshals the defined services once after
 * injection and adds to each endpoint the operations read from its WSDL. updateServices reconciles
 * the stored copy with the defined one, matching services by name, endpoints by version and
 * operations by name, and inserts, updates or deletes to match. The list reads also set flags
 * taken from annotations on each endpoint's server class, then sort endpoints by version and
 * operations by name. Start, stop and reset-statistics calls look up the endpoint first and throw
 * ServiceException if it is absent.
 */
package com.selnotec.core.system.ws;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.reflection.ReflectionException;
import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.dao.system.ws.EndpointRegistryDao;
import com.selnotec.domain.convert.common.VersionComparator;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;
import com.selnotec.domain.model.system.ws.ServiceEndpointStatus;
import com.selnotec.domain.model.system.ws.Services;
import com.selnotec.domain.security.RequiresAllPermissions;
import com.selnotec.domain.security.RequiresAnyPermissions;
import com.selnotec.domain.security.RequiresAuthentication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

public class EndpointRegistryService extends AbstractService implements IEndpointRegistryService
{
  private static final Logger log = LoggerFactory.getLogger( EndpointRegistryService.class );

  /**
   * Null until initialize runs, so getDefinedServices and updateServices depend on that callback
   * having completed.
   */
  private Services definedServices;

  /**
   * Injected, required resource whose XML is unmarshalled into the Services model in initialize.
   */
  private Resource definedServicesResource;

  private EndpointRegistryDao endpointRegistryDao;

  @Override
  public List<Service> getDefinedServices()
  {
    // Returns the in-memory definitions, not database rows, including the operations that
    // initialize added from the WSDL files.
    return definedServices.getService();
  }

  @Override
  public ServiceEndpoint getEndpoint( Long endpointId )
  {
    return endpointRegistryDao.getEndpoint( endpointId );
  }

  @Override
  public ServiceEndpoint getEndpointByImplClass( String implClassName )
  {
    return endpointRegistryDao.getEndpointByImplClass( implClassName );
  }

  @Override
  public List<ServiceEndpoint> getEndpoints( Long serviceId )
  {
    // The DAO list is enriched and then sorted in place, so it must be modifiable, since
    // Collections.sort throws UnsupportedOperationException on a list that is not.
    List<ServiceEndpoint> endpoints = endpointRegistryDao.getEndpoints( serviceId );
    setExtraEndpointAttributes( endpoints );
    sortEndpoints( endpoints );
    return endpoints;
  }

  @Override
  public ServiceEndpointOperation getOperationByName( Long endpointId, String operationName )
  {
    return endpointRegistryDao.getOperationByName( endpointId, operationName );
  }

  @Override
  public Service getServiceForEndpoint( Long endpointId )
  {
    return endpointRegistryDao.getServiceForEndpoint( endpointId );
  }

  @Override
  public List<Service> getServices()
  {
    List<Service> services = endpointRegistryDao.getServices();

    // Each service's endpoint list gets the same enrichment and in-place sorting as getEndpoints.
    for ( Service service : services )
    {
      setExtraEndpointAttributes( service.getEndpoint() );
      sortEndpoints( service.getEndpoint() );
    }

    return services;
  }

  /**
   * Runs once after Spring injects the resource. For every defined endpoint it parses the WSDL
   * from the classpath and appends the parsed operations, so updateServices later sees them. A
   * parse or read failure for any endpoint throws ServiceException and aborts initialization.
   */
  @SuppressWarnings( "UnusedDeclaration" ) // used by Spring
  @PostConstruct
  public void initialize()
  {
    // Unmarshal the defined services from the XML resource.
    definedServices = unmarshalResource( definedServicesResource, Services.class );

    for ( Service service : definedServices.getService() )
    {
      for ( ServiceEndpoint endpoint : service.getEndpoint() )
      {
        // The text up to and including the first '/' is dropped, so "a/b/c.wsdl" becomes
        // "b/c.wsdl". With no '/', indexOf gives -1 and the whole path is kept.
        String wsdlPath = endpoint.getWsdlPath();

        // Construct a classpath relative resource for the WSDL path.
        wsdlPath = wsdlPath.substring( wsdlPath.indexOf( '/' ) + 1 );
        Resource wsdlResource = new ClassPathResource( wsdlPath );

        InputStream wsdlIns = null;
        try
        {
          wsdlIns = wsdlResource.getInputStream();

          // A new factory is used per WSDL. Namespace awareness is required because WSDLHandler
          // matches elements by namespace URI and local name.
          SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
          saxParserFactory.setNamespaceAware( true );
          // Do not resolve external entities.
          saxParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
          saxParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
          SAXParser saxParser = saxParserFactory.newSAXParser();

          // The URI is used only in the handler's log messages for warnings and errors.
          WSDLHandler handler = new WSDLHandler( wsdlResource.getURI() );
          saxParser.parse( wsdlIns, handler );

          // Register the operations parsed from the WSDL with the endpoint.
          endpoint.getOperation().addAll( handler.getOperations() );
        }
        catch ( ParserConfigurationException | SAXException | IOException e )
        {
          // The message reports the configured path, not the stripped classpath path.
          throw new ServiceException( "Error parsing WSDL: " + endpoint.getWsdlPath(), e );
        }
        finally
        {
          // Runs whether parsing succeeded or threw, so the stream is released before the next
          // endpoint or the exception leaves.
          IOUtils.close( wsdlIns );
        }
      }
    }
  }

  @Override
  public void resetEndpointStatistics( Long endpointId )
  {
    // Looking up first turns an unknown id into a ServiceException instead of passing it on to the
    // DAO.
    ServiceEndpoint endpoint = getEndpoint( endpointId );
    if ( endpoint == null )
    {
      throw new ServiceException( "Service endpoint with ID: " + endpointId + " not found." );
    }

    endpointRegistryDao.resetOperationStatistics( endpointId );
  }

  @Required
  public void setDefinedServicesResource( Resource definedServicesResource )
  {
    this.definedServicesResource = definedServicesResource;
  }

  @Required
  public void setEndpointRegistryDao( EndpointRegistryDao endpointRegistryDao )
  {
    this.endpointRegistryDao = endpointRegistryDao;
  }

  @Override
  public void startEndpoint( Long endpointId )
  {
    ServiceEndpoint endpoint = getEndpoint( endpointId );
    if ( endpoint == null )
    {
      throw new ServiceException( "Service endpoint with ID: " + endpointId + " not found." );
    }

    // The status is set on the loaded object, and the whole endpoint is then written back.
    endpoint.setStatus( ServiceEndpointStatus.STARTED );
    endpointRegistryDao.updateEndpoint( endpoint );
  }

  @Override
  public void stopEndpoint( Long endpointId )
  {
    ServiceEndpoint endpoint = getEndpoint( endpointId );
    if ( endpoint == null )
    {
      throw new ServiceException( "Service endpoint with ID: " + endpointId + " not found." );
    }

    endpoint.setStatus( ServiceEndpointStatus.STOPPED );
    endpointRegistryDao.updateEndpoint( endpoint );
  }

  @Override
  public void updateOperationStatistics( Long operationId, Calendar startedAt, Calendar finishedAt, String errorDesc )
  {
    endpointRegistryDao.updateOperationStatistics( operationId, startedAt, finishedAt, errorDesc );
  }

  @Override
  public void updateServices()
  {
    // First pass: a defined service whose name is not stored is inserted; otherwise the stored one
    // is brought in line with the definition.
    for ( Service definedService : getDefinedServices() )
    {
      Service service = endpointRegistryDao.getServiceByName( definedService.getName() );
      if ( service == null )
      {
        // Service not found - insert the service into the DB.
        Service serviceToInsert = prepareServiceToInsert( definedService );
        endpointRegistryDao.insertService( serviceToInsert );
      }
      else
      {
        // Service found - update properties.
        Service serviceToUpdate = prepareServiceToUpdate( definedService );
        endpointRegistryDao.updateService( serviceToUpdate );
      }
    }

    // Delete existing services that are no longer defined.
    for ( Service existingService : endpointRegistryDao.getServices() )
    {
      // Second pass: a stored service whose name equals no defined name, compared exactly with
      // String.equals, is deleted by id.
      boolean found = false;
      for ( Service definedService : getDefinedServices() )
      {
        if ( definedService.getName().equals( existingService.getName() ) )
        {
          found = true;
        }
      }

      if ( !found )
      {
        endpointRegistryDao.deleteServiceById( existingService.getId() );
      }
    }
  }

  /**
   * Builds the object for insertService from a clone of the definition. The description is trimmed
   * and passed through condenseSpaces, and every endpoint and operation gets its parent link set.
   */
  private Service prepareServiceToInsert( Service definedService )
  {
    Service service = (Service) definedService.clone();
    service.setDescription( StringUtils.condenseSpaces( service.getDescription().trim() ) );

    for ( ServiceEndpoint endpoint : service.getEndpoint() )
    {
      endpoint.setService( service );
      // Newly registered endpoints begin in STARTED status.
      endpoint.setStatus( ServiceEndpointStatus.STARTED );

      for ( ServiceEndpointOperation operation : endpoint.getOperation() )
      {
        operation.setEndpoint( endpoint );
      }
    }

    return service;
  }

  private Service prepareServiceToUpdate( Service definedService )
  {
    // Works on the stored service loaded by name, so ids and statistics already in the database
    // are carried into the update.
    Service existingService = endpointRegistryDao.getServiceByName( definedService.getName() );
    existingService.setDescription( StringUtils.condenseSpaces( definedService.getDescription().trim() ) );

    // Delete existing endpoints that are no longer defined.
    Iterator<ServiceEndpoint> iter = existingService.getEndpoint().iterator();
    while ( iter.hasNext() )
    {
      ServiceEndpoint existingEndpoint = iter.next();

      ServiceEndpoint foundDefinedEndpoint = null;
      for ( ServiceEndpoint definedEndpoint : definedService.getEndpoint() )
      {
        // Versions match when VersionComparator returns 0, and the first defined endpoint that
        // matches wins.
        if ( VersionComparator.INSTANCE.compare( existingEndpoint.getVersion(), definedEndpoint.getVersion() ) == 0 )
        {
          foundDefinedEndpoint = definedEndpoint;
          break;
        }
      }

      if ( foundDefinedEndpoint == null )
      {
        // Removal goes through the iterator to avoid ConcurrentModificationException. The database
        // row is deleted at once, before updateService runs.
        iter.remove();
        endpointRegistryDao.deleteEndpointById( existingEndpoint.getId() );
      }
      else
      {
        // Copy endpoint properties from the defined service endpoint.
        existingEndpoint.setVersion( foundDefinedEndpoint.getVersion() );
        existingEndpoint.setUrl( foundDefinedEndpoint.getUrl() );
        existingEndpoint.setWsdlUrl( foundDefinedEndpoint.getWsdlUrl() );
        existingEndpoint.setWsdlPath( foundDefinedEndpoint.getWsdlPath() );
        existingEndpoint.setServerImplClass( foundDefinedEndpoint.getServerImplClass() );
        existingEndpoint.setClientImplClass( foundDefinedEndpoint.getClientImplClass() );
        // Operations are reconciled before updateEndpoint, so the endpoint is written after its
        // operation list has been adjusted.
        updateOperations( existingEndpoint, foundDefinedEndpoint );
        endpointRegistryDao.updateEndpoint( existingEndpoint );
      }
    }

    // Insert new defined endpoints that are not yet in the DB.
    for ( ServiceEndpoint definedEndpoint : definedService.getEndpoint() )
    {
      // This loop runs after the deletions, so the stored list now holds only matched endpoints.
      // Defined versions with no match are cloned, linked, marked STARTED and appended, which
      // leaves them to be handled through the updateService call on the returned service.
      boolean found = false;
      for ( ServiceEndpoint existingEndpoint : existingService.getEndpoint() )
      {
        if ( VersionComparator.INSTANCE.compare( existingEndpoint.getVersion(), definedEndpoint.getVersion() ) == 0 )
        {
          found = true;
          break;
        }
      }

      if ( !found )
      {
        ServiceEndpoint endpointToInsert = (ServiceEndpoint) definedEndpoint.clone();
        endpointToInsert.setService( existingService );
        endpointToInsert.setStatus( ServiceEndpointStatus.STARTED );
        existingService.getEndpoint().add( endpointToInsert );

        for ( ServiceEndpointOperation operation : endpointToInsert.getOperation() )
        {
          operation.setEndpoint( endpointToInsert );
        }
      }
    }

    // The result is the database-loaded service with all changes applied, and the caller passes it
    // to updateService.
    return existingService;
  }

  /**
   * Loads each endpoint's server implementation class by name and sets flags from its annotations.
   * Permission arrays are appended only when non-empty. A class that cannot be loaded throws
   * ServiceException naming the endpoint id.
   */
  private void setExtraEndpointAttributes( List<ServiceEndpoint> endpoints )
  {
    for ( ServiceEndpoint endpoint : endpoints )
    {
      try
      {
        Class<?> serverImplClass = ReflectionUtils.classForName( endpoint.getServerImplClass() );

        // java.lang.Deprecated has runtime retention, so getAnnotation can see it.
        Deprecated deprecatedAnnotation = serverImplClass.getAnnotation( Deprecated.class );
        endpoint.setDeprecated( deprecatedAnnotation != null );

        RequiresAuthentication requiresAuthentication =
          serverImplClass.getAnnotation( RequiresAuthentication.class );
        endpoint.setRequiresAuthentication( requiresAuthentication != null );

        RequiresAllPermissions requiresAllPermissions =
          serverImplClass.getAnnotation( RequiresAllPermissions.class );
        if ( requiresAllPermissions != null && requiresAllPermissions.value().length > 0 )
        {
          endpoint.getRequiresAllPermission().addAll( Arrays.asList( requiresAllPermissions.value() ) );
        }

        RequiresAnyPermissions requiresAnyPermissions =
          serverImplClass.getAnnotation( RequiresAnyPermissions.class );
        if ( requiresAnyPermissions != null && requiresAnyPermissions.value().length > 0 )
        {
          endpoint.getRequiresAnyPermission().addAll( Arrays.asList( requiresAnyPermissions.value() ) );
        }
      }
      catch ( ReflectionException e )
      {
        throw new ServiceException(
          "Error setting extra attributes of endpoint: " + endpoint.getId(), e );
      }
    }
  }

  private void sortEndpoints( List<ServiceEndpoint> endpoints )
  {
    // Sorts ascending by VersionComparator. Collections.sort is stable, so endpoints with equal
    // versions keep the DAO's order.
    Collections.sort( endpoints, new Comparator<ServiceEndpoint>()
    {
      @Override
      public int compare( ServiceEndpoint o1, ServiceEndpoint o2 )
      {
        return VersionComparator.INSTANCE.compare( o1.getVersion(), o2.getVersion() );
      }
    } );

    for ( ServiceEndpoint endpoint : endpoints )
    {
      sortOperations( endpoint.getOperation() );
    }
  }

  private void sortOperations( List<ServiceEndpointOperation> operations )
  {
    Collections.sort( operations, new Comparator<ServiceEndpointOperation>()
    {
      @Override
      public int compare( ServiceEndpointOperation o1, ServiceEndpointOperation o2 )
      {
        // Operations are ordered by name through CommonUtils.safeCompare.
        return CommonUtils.safeCompare( o1.getName(), o2.getName() );
      }
    } );
  }

  /**
   * Reconciles operations by exact name. For example, stored {a, b} against defined {b, c} deletes
   * a, copies b's description and updates it, and appends a clone of c linked to the endpoint.
   * Only the description is copied, so a matched operation keeps its stored statistics.
   */
  private void updateOperations( ServiceEndpoint existingEndpoint, ServiceEndpoint definedEndpoint )
  {
    // Delete existing operations that are no longer defined
    Iterator<ServiceEndpointOperation> iter = existingEndpoint.getOperation().iterator();
    while ( iter.hasNext() )
    {
      ServiceEndpointOperation existingOperation = iter.next();

      ServiceEndpointOperation foundDefinedOperation = null;
      for ( ServiceEndpointOperation definedOperation : definedEndpoint.getOperation() )
      {
        if ( definedOperation.getName().equals( existingOperation.getName() ) )
        {
          foundDefinedOperation = definedOperation;
          break;
        }
      }

      if ( foundDefinedOperation == null )
      {
        iter.remove();
        endpointRegistryDao.deleteOperationById( existingOperation.getId() );
      }
      else
      {
        // Copy operation properties from the defined operation.
        existingOperation.setDescription( foundDefinedOperation.getDescription() );
        // Each matched operation is written to the database immediately.
        endpointRegistryDao.updateOperation( existingOperation );
      }
    }

    // Insert new defined operations that are not yet in the DB.
    for ( ServiceEndpointOperation definedOperation : definedEndpoint.getOperation() )
    {
      boolean found = false;
      for ( ServiceEndpointOperation existingOperation : existingEndpoint.getOperation() )
      {
        if ( existingOperation.getName().equals( definedOperation.getName() ) )
        {
          found = true;
          break;
        }
      }

      if ( !found )
      {
        // A clone of a WSDL-parsed operation starts with the zero counters set by WSDLHandler.
        ServiceEndpointOperation operationToInsert = (ServiceEndpointOperation) definedOperation.clone();
        operationToInsert.setEndpoint( existingEndpoint );
        existingEndpoint.getOperation().add( operationToInsert );
      }
    }
  }
}
