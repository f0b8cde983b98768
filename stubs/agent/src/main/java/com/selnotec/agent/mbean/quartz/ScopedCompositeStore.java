/*
 * Stand-in for the maker's agent (not available): the keeping of job chains and notification rules.
 */
package com.selnotec.agent.mbean.quartz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.OpenDataException;

/**
 * Items (job chains or notification rules) kept by id per scheduler, as the server sends them; the
 * store sets their id, scheduler and creation and update times. An item belongs to a job or a trigger
 * when it names it, to the scheduler in any case; a filter keeps the items whose name contains its
 * text.
 */
class ScopedCompositeStore
{
  private final Map<ObjectName, Map<Long, CompositeData>> items = new HashMap<>();

  private final AtomicLong ids = new AtomicLong();

  synchronized Long insert( ObjectName schedulerObjectName, CompositeData item )
  {
    long id = ids.incrementAndGet();
    items.computeIfAbsent( schedulerObjectName, n -> new LinkedHashMap<>() )
         .put( id, with( item, "id", id, "schedulerObjectName", schedulerObjectName.toString(), "createdAt", new Date(), "updatedAt", null ) );
    return id;
  }

  synchronized void update( ObjectName schedulerObjectName, CompositeData item )
  {
    Map<Long, CompositeData> byId = items.getOrDefault( schedulerObjectName, new LinkedHashMap<>() );
    CompositeData old = byId.get( ( Long ) item.get( "id" ) );
    if ( old != null )
    {
      byId.put( ( Long ) item.get( "id" ), with( item, "schedulerObjectName", schedulerObjectName.toString(), "createdAt", old.get( "createdAt" ),
                                                 "updatedAt", new Date() ) );
    }
  }

  synchronized void delete( ObjectName schedulerObjectName, Long id )
  {
    items.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).remove( id );
  }

  synchronized CompositeData get( ObjectName schedulerObjectName, Long id )
  {
    return items.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).get( id );
  }

  synchronized CompositeData[] get( ObjectName schedulerObjectName, Long[] ids )
  {
    List<Long> wanted = Arrays.asList( ids );
    return select( schedulerObjectName, null, item -> wanted.contains( ( Long ) item.get( "id" ) ) );
  }

  CompositeData[] forJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String filterQuery )
  {
    return select( schedulerObjectName, filterQuery, item -> Objects.equals( jobGroupName, item.get( "jobGroupName" ) )
                                                             && Objects.equals( jobName, item.get( "jobName" ) ) );
  }

  CompositeData[] forJobs( ObjectName schedulerObjectName, String filterQuery )
  {
    return select( schedulerObjectName, filterQuery, item -> item.get( "jobName" ) != null );
  }

  CompositeData[] forScheduler( ObjectName schedulerObjectName, String filterQuery )
  {
    return select( schedulerObjectName, filterQuery, item -> true );
  }

  CompositeData[] forTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String filterQuery )
  {
    return select( schedulerObjectName, filterQuery, item -> Objects.equals( triggerGroupName, item.get( "triggerGroupName" ) )
                                                             && Objects.equals( triggerName, item.get( "triggerName" ) ) );
  }

  CompositeData[] forTriggers( ObjectName schedulerObjectName, String filterQuery )
  {
    return select( schedulerObjectName, filterQuery, item -> item.get( "triggerName" ) != null );
  }

  synchronized CompositeData[] select( ObjectName schedulerObjectName, String filterQuery, Predicate<CompositeData> test )
  {
    List<CompositeData> result = new ArrayList<>();
    for ( CompositeData item : items.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).values() )
    {
      if ( test.test( item ) && AgentQuartzData.matches( filterQuery, ( String ) item.get( "name" ) ) )
      {
        result.add( item );
      }
    }
    return result.toArray( new CompositeData[ 0 ] );
  }

  private static CompositeData with( CompositeData item, Object... namesAndValues )
  {
    Map<String, Object> values = new HashMap<>();
    for ( String name : item.getCompositeType().keySet() )
    {
      values.put( name, item.get( name ) );
    }
    for ( int i = 0; i < namesAndValues.length; i += 2 )
    {
      values.put( ( String ) namesAndValues[ i ], namesAndValues[ i + 1 ] );
    }
    try
    {
      return new CompositeDataSupport( item.getCompositeType(), values );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( e );
    }
  }
}
