/*
 * Builds a snapshot of the runtime environment and renders it as text. getDeploymentInfo first
 * fills the parts that need no database (server, JVM, OS, host) and puts placeholders in the
 * database parts. Only when a data source was set does it open one connection and fill those
 * placeholders from its JDBC metadata. getDeploymentInfoAsString calls getDeploymentInfo afresh
 * and joins one labeled line per value. The only instance state is the data source; failures
 * reading the database or the network interfaces are logged as warnings instead of being thrown.
 */
package com.selnotec.domain;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.domain.model.common.Locale;
import com.selnotec.domain.model.deployment.AppServerInfo;
import com.selnotec.domain.model.deployment.AppServerType;
import com.selnotec.domain.model.deployment.DatabaseDriverInfo;
import com.selnotec.domain.model.deployment.DatabaseInfo;
import com.selnotec.domain.model.deployment.DatabaseType;
import com.selnotec.domain.model.deployment.DeploymentInfo;
import com.selnotec.domain.model.deployment.HostInfo;
import com.selnotec.domain.model.deployment.JvmInfo;
import com.selnotec.domain.model.deployment.NetworkInterface;
import com.selnotec.domain.model.deployment.OsInfo;

import java.net.InetAddress;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gathers where this application runs: the application server, the database behind the data
 * source, the JVM, the operating system and the host. Every part of the result is present; what
 * cannot be found out is left null (the server and database types are then UNKNOWN).
 */
public class Deployment
{
  private static final Logger log = LoggerFactory.getLogger( Deployment.class );

  /**
   * Null until setDataSource is called; while it is null, getDeploymentInfo reports the database
   * as UNKNOWN with an empty driver entry and never touches JDBC.
   */
  private DataSource dataSource;


  /**
   * The data source of the application database.
   */
  public void setDataSource( DataSource dataSource )
  {
    this.dataSource = dataSource;
  }


  public DeploymentInfo getDeploymentInfo()
  {
    // The database and driver parts start as placeholders (type UNKNOWN, other fields unset) so
    // that they exist even when no connection can be made; the block below sets their values.
    DeploymentInfo info = new DeploymentInfo()
      .withAppServerInfo( getAppServerInfo() )
      .withDatabaseInfo( new DatabaseInfo().withType( DatabaseType.UNKNOWN ) )
      .withDatabaseDriverInfo( new DatabaseDriverInfo() )
      .withJvmInfo( getJvmInfo() )
      .withOsInfo( new OsInfo()
                     .withName( System.getProperty( "os.name" ) )
                     .withVersion( System.getProperty( "os.version" ) )
                     .withArch( System.getProperty( "os.arch" ) ) )
      .withHostInfo( getHostInfo() );

    if ( dataSource != null )
    {
      // try-with-resources closes the connection even when reading the metadata throws.
      try ( Connection connection = dataSource.getConnection() )
      {
        DatabaseMetaData metaData = connection.getMetaData();

        // The product name is read twice: once to classify the type and once as the displayed
        // name.
        info.getDatabaseInfo()
          .withType( getDatabaseType( metaData.getDatabaseProductName() ) )
          .withName( metaData.getDatabaseProductName() )
          .withVersion( metaData.getDatabaseProductVersion() )
          .withMajorVersion( metaData.getDatabaseMajorVersion() )
          .withMinorVersion( metaData.getDatabaseMinorVersion() );

        info.getDatabaseDriverInfo()
          .withName( metaData.getDriverName() )
          .withVersion( metaData.getDriverVersion() )
          .withMajorVersion( metaData.getDriverMajorVersion() )
          .withMinorVersion( metaData.getDriverMinorVersion() )
          .withJdbcMajorVersion( metaData.getJDBCMajorVersion() )
          .withJdbcMinorVersion( metaData.getJDBCMinorVersion() );
      }
      catch ( SQLException e )
      {
        // If a metadata call throws part-way, values set before it stay, the rest keep their
        // placeholders, and the method still returns normally.
        log.warn( "Error reading database metadata.", e );
      }
    }

    return info;
  }


  /**
   * The deployment info as text, one value a line.
   */
  public String getDeploymentInfoAsString()
  {
    // Each call gathers everything again, including a new database connection when a data source
    // is set.
    DeploymentInfo info = getDeploymentInfo();
    StringBuilder text = new StringBuilder();

    AppServerInfo appServer = info.getAppServerInfo();
    // A null part is concatenated as the text null, so an unrecognized server prints its type
    // value followed by ", null, null".
    line( text, "Application server", appServer.getType().value() + ", " + appServer.getName() + ", " + appServer.getVersion() );

    DatabaseInfo database = info.getDatabaseInfo();
    line( text, "Database", database.getType().value() + ", " + database.getName() + ", " + database.getVersion() );

    DatabaseDriverInfo driver = info.getDatabaseDriverInfo();
    // Only the name, the version string and the JDBC version as major.minor are printed; the
    // driver's own major and minor numbers are left out.
    line( text, "Database driver", driver.getName() + ", " + driver.getVersion() + ", JDBC " + driver.getJdbcMajorVersion() + '.' + driver.getJdbcMinorVersion() );

    JvmInfo jvm = info.getJvmInfo();
    line( text, "JVM", jvm.getVendor() + ", " + jvm.getVersion() + " (" + jvm.getRuntimeVersion() + ")" );
    line( text, "JVM VM", jvm.getVmVendor() + ", " + jvm.getVmName() + ", " + jvm.getVmVersion() );
    line( text, "JVM PID", String.valueOf( jvm.getPid() ) );
    // The locale ID was built from Locale.toString, e.g. en_US.
    line( text, "JVM locale", jvm.getLocale().getId() );
    line( text, "JVM time zone", jvm.getTimeZone().getId() );

    OsInfo os = info.getOsInfo();
    line( text, "OS", os.getName() + ", " + os.getVersion() + ", " + os.getArch() );

    HostInfo host = info.getHostInfo();
    line( text, "Host", host.getName() );
    // One line per address, so an interface with both an IPv4 and an IPv6 address appears twice
    // with the same MAC.
    for ( NetworkInterface networkInterface : host.getNetworkInterface() )
    {
      line( text, "Network interface", networkInterface.getIpAddress() + ", MAC " + networkInterface.getMacAddress() );
    }

    return text.toString();
  }


  private static void line( StringBuilder text, String name, String value )
  {
    // The separator goes before every line but the first, so the text has no trailing line end.
    if ( text.length() > 0 )
    {
      text.append( CommonConst.NL );
    }
    text.append( name ).append( ": " ).append( value );
  }


  /**
   * Jetty and Tomcat are recognized by their version classes, if this class loader sees them.
   */
  private static AppServerInfo getAppServerInfo()
  {
    // LinkageError is caught as well, because a class that is found can still fail to link; any
    // failure here just moves on to the next check.
    try
    {
      Class<?> jetty = Class.forName( "org.eclipse.jetty.util.Jetty" );
      // VERSION is read as a static field, hence get(null).
      return new AppServerInfo()
        .withType( AppServerType.JETTY )
        .withName( "Jetty" )
        .withVersion( (String) jetty.getField( "VERSION" ).get( null ) );
    }
    catch ( ReflectiveOperationException | LinkageError e )
    {
      // not Jetty
    }

    try
    {
      Class<?> tomcat = Class.forName( "org.apache.catalina.util.ServerInfo" );
      // Both ServerInfo methods are static and invoked with a null receiver; the full server
      // string becomes the name and the server number the version.
      return new AppServerInfo()
        .withType( AppServerType.TOMCAT )
        .withName( (String) tomcat.getMethod( "getServerInfo" ).invoke( null ) )
        .withVersion( (String) tomcat.getMethod( "getServerNumber" ).invoke( null ) );
    }
    catch ( ReflectiveOperationException | LinkageError e )
    {
      // not Tomcat
    }

    // Name and version stay unset, so the text report shows them as null.
    return new AppServerInfo().withType( AppServerType.UNKNOWN );
  }


  private static DatabaseType getDatabaseType( String productName )
  {
    // Lower-cased with Locale.ROOT so matching does not depend on the default locale; a null name
    // becomes empty and ends as UNKNOWN.
    String name = productName == null ? "" : productName.toLowerCase( java.util.Locale.ROOT );

    // H2 must match at the start, while the other keys may appear anywhere, e.g. "Microsoft SQL
    // Server" contains "sql server"; if a name holds two keys, the first check wins.
    if ( name.startsWith( "h2" ) )
    {
      return DatabaseType.H2;
    }
    if ( name.contains( "mysql" ) )
    {
      return DatabaseType.MYSQL;
    }
    if ( name.contains( "postgresql" ) )
    {
      return DatabaseType.POSTGRESQL;
    }
    if ( name.contains( "oracle" ) )
    {
      return DatabaseType.ORACLE;
    }
    if ( name.contains( "sql server" ) )
    {
      return DatabaseType.MSSQL;
    }
    return DatabaseType.UNKNOWN;
  }


  private static JvmInfo getJvmInfo()
  {
    // The display names below use US English, so the report reads the same whatever the default
    // locale is.
    java.util.Locale locale = java.util.Locale.getDefault();

    // The time zone conversion takes the raw offset, so daylight saving time is not reflected in
    // it.
    return new JvmInfo()
      .withPid( CommonUtils.getJvmPid() )
      .withVendor( System.getProperty( "java.vendor" ) )
      .withVersion( System.getProperty( "java.version" ) )
      .withRuntimeVersion( System.getProperty( "java.runtime.version" ) )
      .withVmName( System.getProperty( "java.vm.name" ) )
      .withVmVendor( System.getProperty( "java.vm.vendor" ) )
      .withVmVersion( System.getProperty( "java.vm.version" ) )
      .withLocale( new Locale()
                     .withId( locale.toString() )
                     .withCountry( locale.getCountry() )
                     .withDisplayCountry( locale.getDisplayCountry( java.util.Locale.US ) )
                     .withLanguage( locale.getLanguage() )
                     .withDisplayLanguage( locale.getDisplayLanguage( java.util.Locale.US ) )
                     .withVariant( locale.getVariant() )
                     .withDisplayVariant( locale.getDisplayVariant( java.util.Locale.US ) ) )
      .withTimeZone( DomainUtils.convertTimeZone( TimeZone.getDefault(), java.util.Locale.US ) );
  }


  /**
   * The host name and an entry for every address of every interface that is up and not the
   * loopback.
   */
  private static HostInfo getHostInfo()
  {
    // The name is set before the interfaces are enumerated so that it survives a SocketException;
    // addresses added before such an exception also stay.
    HostInfo hostInfo = new HostInfo().withName( CommonUtils.getLocalHostName() );

    try
    {
      for ( java.net.NetworkInterface networkInterface : Collections.list( java.net.NetworkInterface.getNetworkInterfaces() ) )
      {
        // isUp and isLoopback can themselves throw SocketException, which ends the whole scan
        // rather than skipping just this interface.
        if ( !networkInterface.isUp() || networkInterface.isLoopback() )
        {
          continue;
        }

        // Computed once per interface and shared by all its addresses; an interface without a
        // hardware address gets null.
        String macAddress = formatMacAddress( networkInterface.getHardwareAddress() );
        for ( InetAddress address : Collections.list( networkInterface.getInetAddresses() ) )
        {
          hostInfo.getNetworkInterface().add( new NetworkInterface()
                                                .withMacAddress( macAddress )
                                                .withIpAddress( address.getHostAddress() ) );
        }
      }
    }
    catch ( SocketException e )
    {
      log.warn( "Error reading network interfaces.", e );
    }

    return hostInfo;
  }


  private static String formatMacAddress( byte[] address )
  {
    if ( address == null )
    {
      return null;
    }

    StringBuilder mac = new StringBuilder();
    for ( byte b : address )
    {
      if ( mac.length() > 0 )
      {
        mac.append( '-' );
      }
      // %02X formats a negative byte as its unsigned value, so the bytes 0x00, 0x1A and (byte)
      // 0xFF give "00-1A-FF" once the dashes are added.
      mac.append( String.format( "%02X", b ) );
    }
    return mac.toString();
  }
}
