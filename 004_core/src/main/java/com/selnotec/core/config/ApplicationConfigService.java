/*
 * Reads and writes application user and master configuration entries through ApplicationConfigDao,
 * returning both collections sorted by name. The typed getters all go through getEntryValue, which
 * looks up a user entry by name and converts its stored string, throwing ServiceException when the
 * entry is missing or cannot be parsed. applyChanges overwrites the entries named in a map, saves
 * the full set and, when the licensed "AuditTrail" feature is on, records one general audit entry
 * with before and after serializations. Both @Required setters must run before any other call.
 */
package com.selnotec.core.config;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.dao.config.ApplicationConfigDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Application master and user configuration service.
 */
public class ApplicationConfigService extends AbstractService
  implements IApplicationConfigService
{
  /**
   * Written to only when a configured time zone ID is not recognised.
   */
  private static final Logger log = LoggerFactory.getLogger( ApplicationConfigService.class );

  private ApplicationConfigDao applicationConfigDao;

  private IAuditTrailService auditTrailService;

  /**
   * {@inheritDoc}.
   */
  public void applyChanges( Map<String, Object> changes )
  {
    // Entries come back sorted by name, so the before and after lists below are built in the same
    // name order.
    Collection<ApplicationConfigEntry> entries = getEntries();

    // The license flag is read once up front; it decides only whether an audit entry is written,
    // not whether changes are saved.
    boolean updateAuditTrail = getLicensedProductFeatures().
      getFeatureValueBoolean( "General", "AuditTrail" );

    // before and after state of the updated config entries

    List<ApplicationConfigEntry> changedEntriesBefore = new ArrayList<>();
    List<ApplicationConfigEntry> changedEntriesAfter = new ArrayList<>();

    for ( ApplicationConfigEntry entry : entries )
    {
      String name = entry.getName();

      // Map keys that match no entry are ignored, and entries absent from the map keep their
      // values.
      if ( changes.containsKey( name ) )
      {
        // The copy must be taken before setValue; otherwise the before list would hold the new
        // value too.
        ApplicationConfigEntry entryBefore = (ApplicationConfigEntry) entry.copyTo( new ApplicationConfigEntry() );
        changedEntriesBefore.add( entryBefore );

        entry.setValue( CommonUtils.safeToString( changes.get( name ) ) );

        changedEntriesAfter.add( entry );
      }
    }

    // The whole set is written back, not just the changed entries, even when no map key matched.
    applicationConfigDao.updateEntries( entries );

    // With auditing on, an entry is written even when nothing changed, with both detail lists
    // empty.
    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_APP_CONFIG, AuditTrailEntryType.APP_CONFIG_UPDATE ).
        withBeforeDetails( auditTrailService.serializeAuditedApplicationConfig( changedEntriesBefore ) ).
        withAfterDetails( auditTrailService.serializeAuditedApplicationConfig( changedEntriesAfter ) ) );
    }
  }

  /**
   * {@inheritDoc}.
   */
  public void applyMasterChanges( Map<String, Object> changes )
  {
    // Same matching rules as applyChanges, but master changes never produce an audit trail entry.
    Collection<ApplicationMasterConfigEntry> entries = getMasterEntries();

    for ( ApplicationMasterConfigEntry entry : entries )
    {
      String name = entry.getName();

      if ( changes.containsKey( name ) )
      {
        entry.setValue( CommonUtils.safeToString( changes.get( name ) ) );
      }
    }

    applicationConfigDao.updateMasterEntries( entries );
  }

  /**
   * {@inheritDoc}.
   */
  public Boolean getBoolean( String name )
  {
    return getEntryValue( name, Boolean.class );
  }

  /**
   * {@inheritDoc}.
   */
  public DateFormat getDateFormat( String name, Locale locale )
  {
    // The pattern comes from the named entry but the time zone always comes from TIME_ZONE, so
    // getDateFormat(TIMESTAMP_FORMAT, locale) also uses that zone.
    String dateFormatStr = getEntryValue( name, String.class );

    try
    {
      SimpleDateFormat dateFormat = new SimpleDateFormat( dateFormatStr, locale );
      dateFormat.setTimeZone( getTimeZone( ApplicationConfigEntryName.TIME_ZONE ) );

      return dateFormat;
    }
    catch ( IllegalArgumentException e )
    {
      // SimpleDateFormat rejects an invalid pattern with IllegalArgumentException, which is
      // reported with the bad value and the entry name.
      throw new ServiceException( "Invalid value (" + dateFormatStr + ") of application configuration entry: " +
                                  name, e );
    }
  }

  /**
   * {@inheritDoc}.
   */
  public Double getDouble( String name )
  {
    return getEntryValue( name, Double.class );
  }

  /**
   * {@inheritDoc}.
   */
  public Collection<ApplicationConfigEntry> getEntries()
  {
    // The DAO's list is sorted in place and returned as is.
    List<ApplicationConfigEntry> l = applicationConfigDao.getEntries();

    // sort entries by their names

    Collections.sort( l, new Comparator<ApplicationConfigEntry>()
    {
      public int compare( ApplicationConfigEntry o1, ApplicationConfigEntry o2 )
      {
        // String.compareTo orders case-sensitively, so "timeZone" sorts after
        // "quartz.statistics.maxJobNameLength" and any upper-case initial sorts before lower case.
        return o1.getName().compareTo( o2.getName() );
      }
    } );

    return ( l );
  }

  /**
   * {@inheritDoc}.
   */
  public ApplicationConfigEntry getEntry( String name )
  {
    // Returns null for an unknown name; getEntryValue turns that into a ServiceException.
    return applicationConfigDao.getEntry( name );
  }

  /**
   * {@inheritDoc}.
   */
  public Integer getInteger( String name )
  {
    return getEntryValue( name, Integer.class );
  }

  /**
   * {@inheritDoc}.
   */
  public Collection<ApplicationMasterConfigEntry> getMasterEntries()
  {
    List<ApplicationMasterConfigEntry> l = applicationConfigDao.getMasterEntries();

    // sort entries by their names

    Collections.sort( l, new Comparator<ApplicationMasterConfigEntry>()
    {
      public int compare( ApplicationMasterConfigEntry o1, ApplicationMasterConfigEntry o2 )
      {
        return o1.getName().compareTo( o2.getName() );
      }
    } );

    return ( l );
  }

  /**
   * {@inheritDoc}.
   */
  public ApplicationMasterConfigEntry getMasterEntry( String name )
  {
    return applicationConfigDao.getMasterEntry( name );
  }

  /**
   * {@inheritDoc}.
   */
  public String getString( String name )
  {
    return getEntryValue( name, String.class );
  }

  /**
   * {@inheritDoc}.
   */
  public TimeZone getTimeZone( String name )
  {
    String timeZoneId = getEntryValue( name, String.class );

    // The scan is needed because TimeZone.getTimeZone returns GMT for an unknown ID instead of
    // failing; the exact match lets a bad value be logged, e.g. "Europe/Prague" matches while
    // "europe/prague" falls back to UTC.
    for ( String id : TimeZone.getAvailableIDs() )
    {
      if (id.equals( timeZoneId ))
      {
        return TimeZone.getTimeZone( timeZoneId );
      }
    }

    TimeZone fallbackTimeZone = CommonConst.TIME_ZONE_UTC;
    log.warn( "Time zone with ID: {} is not available, returning time zone: {}", timeZoneId, fallbackTimeZone );

    return ( fallbackTimeZone );
  }

  @Required
  public void setApplicationConfigDao( ApplicationConfigDao applicationConfigDao )
  {
    this.applicationConfigDao = applicationConfigDao;
  }

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  /**
   * {@inheritDoc}.
   */
  public void updateEntry( ApplicationConfigEntry entry )
  {
    // Saves a single entry without any audit trail entry, unlike applyChanges.
    applicationConfigDao.updateEntries( Collections.singletonList( entry ) );
  }

  /**
   * {@inheritDoc}.
   */
  public void updateMasterEntry( ApplicationMasterConfigEntry entry )
  {
    applicationConfigDao.updateMasterEntries( Collections.singletonList( entry ) );
  }

  /**
   * Only user entries are read; master entries cannot be fetched through the typed getters.
   */
  private <T> T getEntryValue( String name, Class<T> valueType )
  {
    ApplicationConfigEntry entry = getEntry( name );
    if ( entry == null )
    {
      throw new ServiceException( "Application configuration entry: " + name + " not defined." );
    }

    if ( valueType.equals( Boolean.class ) )
    {
      // Boolean.valueOf never throws: only "true" in any letter case gives true, while null, "yes"
      // or "1" give false.
      return ( (T) Boolean.valueOf( entry.getValue() ) );
    }
    else if ( valueType.equals( Double.class ) )
    {
      try
      {
        // Double.valueOf throws NullPointerException on null, so both exceptions are caught; "abc"
        // ends up here as a ServiceException.
        return ( (T) Double.valueOf( entry.getValue() ) );
      }
      catch ( NumberFormatException | NullPointerException e )
      {
        throw new ServiceException( "Invalid value (" + entry.getValue() + ") of application configuration entry: " +
                                    name, e );
      }
    }
    else if ( valueType.equals( Integer.class ) )
    {
      try
      {
        // Integer.valueOf throws NumberFormatException for null as well as for "12.5" or "abc".
        return ( (T) Integer.valueOf( entry.getValue() ) );
      }
      catch ( NumberFormatException e )
      {
        throw new ServiceException( "Invalid value (" + entry.getValue() + ") of application configuration entry: " +
                                    name, e );
      }
    }
    else if ( valueType.equals( String.class ) )
    {
      // The raw stored string is returned and may be null.
      return ( (T) entry.getValue() );
    }

    // Any other requested type, e.g. Long.class, ends here.
    throw new ServiceException( "Requested unsupported type: " + valueType.getName() +
                                " of application configuration entry." );
  }
}
