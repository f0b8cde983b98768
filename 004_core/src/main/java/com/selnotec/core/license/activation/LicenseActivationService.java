/*
 * Runs a background activation cycle against a remote license-activation web service and keeps the
 * last verdict for callers that render warnings. Spring injects the setters, runs initialize to
 * build the web-service client, and then afterPropertiesSet starts one daemon worker. That worker
 * executes LicenseActivationRunnable, which calls isActivationEnabled and activate in a loop until
 * destroy interrupts it. activate sends the newest activation key, the license serial number, and
 * product and deployment data converted to web-service types. It then rewrites licenseCancelled,
 * underLicensed and the under-licensed installation list under the write lock, while the flag and
 * message getters read that state under the read lock and format localized text through the
 * MessageSource.
 */
package com.selnotec.core.license.activation;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.spring.ws.WSEndpointUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.CoreConst;
import com.selnotec.core.ServiceException;
import com.selnotec.core.deployment.IDeploymentInfoService;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.deployment.AppServerInfo;
import com.selnotec.domain.model.deployment.DatabaseDriverInfo;
import com.selnotec.domain.model.deployment.DatabaseInfo;
import com.selnotec.domain.model.deployment.HostInfo;
import com.selnotec.domain.model.deployment.JvmInfo;
import com.selnotec.domain.model.deployment.NetworkInterface;
import com.selnotec.domain.model.deployment.OsInfo;
import com.selnotec.domain.model.net.licensecheck.UnderLicensedInstallation;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.license.v1_0.domain.LicenseType;
import com.selnotec.license.v1_0.impl.product.selnotec.ProductEdition;
import com.selnotec.shop.service.client.license.activation.v1_0.LicenseActivationServiceClient;
import com.selnotec.shop.service.license.activation.v1_0.LicenseActivationRequest;
import com.selnotec.shop.service.license.activation.v1_0.LicenseActivationResponse;
import com.selnotec.shop.service.license.activation.v1_0.SecurityFault;
import com.selnotec.shop.service.license.activation.v1_0.ServiceFault;
import com.selnotec.shop.service.types.v1.common.Result;
import com.selnotec.shop.service.types.v1.common.Version;
import com.selnotec.shop.service.types.v1.deployment.DeploymentInfo;
import com.selnotec.shop.service.types.v1.deployment.ProductInfo;
import com.selnotec.shop.service.types.v1.license.activation.LicenseActivationOperationResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;
import org.supercsv.io.CsvListReader;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

/**
 * Service used to periodically send license activation keys to the SelnoTec
 * Online Shop and receive and process the license activation results.
 * If the result is positive, the remembered state is reset. However, if the result
 * indicates under-licensing or license cancellation, the service remembers such
 * info so that the UI(s) can display warning messages about either of these states.
 */
public class LicenseActivationService
  extends AbstractService
  implements ILicenseActivationService, InitializingBean, DisposableBean
{
    private static final Logger log = LoggerFactory.getLogger( LicenseActivationService.class );

    /**
     * Name given to the single worker thread, so it shows up by this name in thread dumps and in
     * the start and stop lines logged by the runnable.
     */
    private static final String WORKER_THREAD_NAME = "QD_WEB_LICENSE_ACTIVATION";

    private IDeploymentInfoService deploymentInfoService;

    /**
     * Connect and socket timeouts handed unchanged to the web-service client constructor in
     * initialize, so their unit is whatever that client expects.
     */
    private Integer endpointConnectTimeout;
    private Integer endpointSoTimeout;
    /**
     * Used twice: as the client endpoint in initialize, and as the liveness probe target at the
     * start of each activate call.
     */
    private String endpointUrl;

    /**
     * Stays null when activation was disabled at startup, which is why destroy checks it before
     * shutting down.
     */
    private ExecutorService executorService;

    /**
     * Written only in activate; after any response at most one of licenseCancelled and
     * underLicensed is true, because every branch there sets the other to false.
     */
    private boolean licenseCancelled;

    /**
     * Guards licenseCancelled, underLicensed and underLicensedInstallations: the worker thread
     * writes them under the write lock, while UI callers read them under the read lock.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private MessageSource messageSource;
    /**
     * Configured product identifier sent as the ProductInfo id; unlike name, edition and version,
     * it does not come from the licensed product features.
     */
    private String productId;

    private IRandomKeyService randomKeyService;

    private boolean underLicensed;
    /**
     * Rebuilt only in activate under the write lock, and cleared whenever underLicensed is reset,
     * so it holds entries only after an under-licensed response with parseable rows.
     */
    private List<UnderLicensedInstallation> underLicensedInstallations = new ArrayList<UnderLicensedInstallation>();

    private LicenseActivationServiceClient wsClient;

    /**
     * Starts the worker only if activation is enabled when the context starts; otherwise no thread
     * is created, and nothing in this class updates the flags afterwards, so they stay false.
     */
    @Override
    public void afterPropertiesSet()
    {
        if ( isActivationEnabled() )
        {
            // A single-thread executor with one submitted runnable means its one thread is the
            // activation worker; the factory only customises how that thread is built.
            executorService = Executors.newSingleThreadExecutor( new ThreadFactory()
            {
                @Override
                public Thread newThread( Runnable r )
                {
                    // create a worker thread in the SelnoTec thread group
                    Thread thread = new Thread( CoreConst.THREAD_GROUP, r );
                    thread.setName( WORKER_THREAD_NAME );

                    // As a daemon, this thread alone does not keep the JVM running at shutdown.
                    thread.setDaemon( true );
                    // A new thread otherwise inherits the creating thread's context class loader;
                    // setting this service's own loader makes code on the worker resolve classes
                    // the same way this service does.
                    thread.setContextClassLoader( LicenseActivationService.class.getClassLoader() );

                    return thread;
                }
            } );

            // The runnable loops by itself and sleeps between calls, so this single submission
            // drives every activation for the bean's lifetime.
            executorService.execute( new LicenseActivationRunnable( this ) );
        }
    }

    /**
     * shutdownNow interrupts the worker, which makes its sleep throw InterruptedException so the
     * runnable's loop exits. Waiting up to 10 seconds gives an in-flight web-service call time to
     * finish; if it does not finish in time, the method returns anyway.
     */
    @Override
    public void destroy()
    {
        if ( executorService != null )
        {
            executorService.shutdownNow();

            try
            {
                executorService.awaitTermination( 10L, TimeUnit.SECONDS );
            }
            catch ( InterruptedException e )
            {
                // Restores the interrupt status that awaitTermination consumed, so the thread
                // running destroy can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns null when the license is not cancelled. Otherwise it returns the localized text for
     * the key made of the fully qualified class name plus ".licenseCancelledText", with argument 0
     * the license serial number and argument 1 the text of key email.support.
     */
    @Override
    public String getLicenseCancelledMessage( Locale locale )
    {
        Lock readLock = lock.readLock();

        readLock.lock();

        try
        {
            // isLicenseCancelled takes the read lock again; ReentrantReadWriteLock lets a thread
            // that already holds a read lock reacquire it, so this nested call does not block.
            if ( !isLicenseCancelled() )
            {
                return null;
            }

            return messageSource.getMessage(
                LicenseActivationService.class.getName() + ".licenseCancelledText",
                new Object[]
                    {
                        getLicense().getSerialNumber(),
                        messageSource.getMessage( "email.support", null, locale )
                    }, locale );
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Returns null unless under-licensed with at least one recorded installation. Otherwise it
     * builds one row describing this JVM and one row per other installation, each ended by
     * CommonConst.NL. It passes serial number, support email text, this row and the joined other
     * rows as arguments 0 to 3 of the underLicensedText message.
     */
    @Override
    public String getUnderLicensedMessage( Locale locale )
    {
        Lock readLock = lock.readLock();

        readLock.lock();

        try
        {
            if ( !isUnderLicensed() || underLicensedInstallations.isEmpty() )
            {
                return null;
            }

            // Read once for the filter in the loop below; the row for this installation fetches
            // the address again.
            String localHostIpAddress = CommonUtils.getLocalHostIpAddress();

            String thisInstallationRow = messageSource.getMessage(
                LicenseActivationService.class.getName() + ".thisInstallationRowText",
                new Object[]
                    {
                        getLicense().getSerialNumber(),
                        CommonUtils.getLocalHostName(),
                        CommonUtils.getLocalHostIpAddress(),
                        CommonUtils.getJvmPid().toString()
                    }, locale );

            StringBuilder offendingInstallationsRows = new StringBuilder();

            for ( UnderLicensedInstallation installation : underLicensedInstallations )
            {
                String hostIpAddress = installation.getHostIpAddress();

                // A listed installation counts as this host, and is left out, when its address
                // text contains the local address as a substring. When the local address is blank,
                // the condition fails for every entry, so the other-installations argument becomes
                // an empty string.
                if ( StringUtils.isNotBlank( localHostIpAddress ) &&
                     !hostIpAddress.contains( localHostIpAddress ) )
                {
                    offendingInstallationsRows.append( messageSource.getMessage(
                        LicenseActivationService.class.getName() + ".otherInstallationRowText",
                        new Object[]
                            {
                                installation.getSerialNumber(),
                                installation.getHostName(),
                                installation.getHostIpAddress(),
                                installation.getJvmPid().toString()
                            }, locale ) ).append( CommonConst.NL );
                }
            }

            return messageSource.getMessage(
                LicenseActivationService.class.getName() + ".underLicensedText",
                new Object[]
                    {
                        getLicense().getSerialNumber(),
                        messageSource.getMessage( "email.support", null, locale ),
                        thisInstallationRow,
                        offendingInstallationsRows.toString()
                    }, locale );
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Builds the web-service client that activate uses, from endpointUrl and both timeouts.
     */
    @PostConstruct
    public void initialize()
    {
        wsClient = new LicenseActivationServiceClient(
            endpointUrl,
            null, null,
            endpointConnectTimeout,
            endpointSoTimeout );
    }

    @Override
    public boolean isLicenseCancelled()
    {
        Lock readLock = lock.readLock();

        readLock.lock();

        try
        {
            return licenseCancelled;
        }
        finally
        {
            readLock.unlock();
        }
    }

    @Override
    public boolean isUnderLicensed()
    {
        Lock readLock = lock.readLock();

        readLock.lock();

        try
        {
            return underLicensed;
        }
        finally
        {
            readLock.unlock();
        }
    }

    @Required
    public void setDeploymentInfoService( IDeploymentInfoService deploymentInfoService )
    {
        this.deploymentInfoService = deploymentInfoService;
    }

    @Required
    public void setEndpointConnectTimeout( Integer endpointConnectTimeout )
    {
        this.endpointConnectTimeout = endpointConnectTimeout;
    }

    @Required
    public void setEndpointSoTimeout( Integer endpointSoTimeout )
    {
        this.endpointSoTimeout = endpointSoTimeout;
    }

    @Required
    public void setEndpointUrl( String endpointUrl )
    {
        this.endpointUrl = endpointUrl;
    }

    @Required
    public void setMessageSource( MessageSource messageSource )
    {
        this.messageSource = messageSource;
    }

    @Required
    public void setProductId( String productId )
    {
        this.productId = productId;
    }

    @Required
    public void setRandomKeyService( IRandomKeyService randomKeyService )
    {
        this.randomKeyService = randomKeyService;
    }

    /**
     * Service method invoked by periodic tasks.
     */
    protected void activate()
    {
        // first check whether the SelnoTec Online Shop Service endpoint is available
        if ( !WSEndpointUtils.isEndpointAlive( endpointUrl ) )
        {
            // An unreachable endpoint ends the cycle without touching the stored flags, so the
            // previous verdict keeps being reported until a later call gets a response.
            log.debug( "License activation endpoint: {} is not reachable.", endpointUrl );
            return;
        }

        try
        {
            License license = getLicense();
            // Only the newest LICENSE_ACTIVATION key is sent; when none is stored, the cycle ends
            // here and the flags again keep their previous values.
            RandomKey activationKey = randomKeyService.getMostRecentKeyByType( RandomKeyType.LICENSE_ACTIVATION );

            if ( activationKey == null )
            {
                log.debug( "License activation key not found." );
                return;
            }

            // The request carries the key value, the license serial number, and product and
            // deployment data, each converted from domain to web-service types by the
            // convertDomain2Ws overloads.
            LicenseActivationResponse response = wsClient.activate(
                new LicenseActivationRequest()
                    .withLicenseActivationKey( activationKey.getValue() )
                    .withLicenseSerialNumber( license.getSerialNumber() )
                    .withProductInfo( convertDomain2Ws( getProductInfo() ) )
                    .withDeploymentInfo( convertDomain2Ws( deploymentInfoService.getDeploymentInfo() ) ) );

            LicenseActivationOperationResult result = response.getResult();

            // The network call above runs without the lock, so readers are held back only while
            // the flags are rewritten below, not for the whole round trip.
            Lock writeLock = lock.writeLock();

            writeLock.lock();

            try
            {
                // A successful result clears every warning state and the installation list.
                if ( result.getResult() == Result.SUCCESS )
                {
                    licenseCancelled = false;

                    underLicensed = false;
                    underLicensedInstallations.clear();
                }
                else
                {
                    switch ( result.getError() )
                    {
                        // The list is replaced with rows parsed from the result detail CSV.
                        // Because the flag is set and the list cleared before parsing runs, a
                        // parse that throws, such as a non-numeric pid, leaves underLicensed true
                        // with an empty list, and getUnderLicensedMessage then returns null.
                        case LICENSE_UNDERLICENSED:
                            licenseCancelled = false;

                            underLicensed = true;
                            underLicensedInstallations.clear();
                            underLicensedInstallations.addAll( parseUnderLicensedInstallations( result.getResultDetail() ) );

                            break;

                        // Cancellation drops any under-licensed state, so only the cancelled
                        // message is produced.
                        case LICENSE_CANCELED:
                            licenseCancelled = true;

                            underLicensed = false;
                            underLicensedInstallations.clear();

                            break;

                        // Any other error code resets both flags, so such errors produce no
                        // warning.
                        default:
                            licenseCancelled = false;

                            underLicensed = false;
                            underLicensedInstallations.clear();

                            break;
                    }
                }
            }
            finally
            {
                writeLock.unlock();
            }
        }
        catch ( SecurityFault | ServiceFault e )
        {
            // Faults become an unchecked ServiceException; the runnable catches it, logs the root
            // cause message and waits for the next cycle, with the flags left as they were.
            throw new ServiceException( "Error invoking license activation service endpoint.", e );
        }
    }

    /**
     * Called once at startup and again by the worker before each cycle, so a temporary license
     * that expires while the application runs stops the worker at its next check. Returns true for
     * every non-Lite edition unless its license is temporary and already expired.
     */
    protected boolean isActivationEnabled()
    {
        boolean activationEnabled = true;

        ILicensedProductFeatures licensedProductFeatures = getLicensedProductFeatures();

        if ( ProductEdition.LITE.getValue().equals( licensedProductFeatures.getProductEdition() ) )
        {
            // activation is disabled for SelnoTec Lite edition
            activationEnabled = false;
        }
        else
        {
            License license = getLicense();

            if ( license.getType().equals( LicenseType.TEMPORARY ) )
            {
                // Taking today's date in the expiry date's own time zone keeps the day boundary
                // aligned with the expiry date instead of the server default zone.
                Calendar expiryDate = license.getExpiryDate();

                // trim today's date to day in the expiry date's time zone and
                // compare to check if the temporary license has expired
                Calendar today = DateTimeUtils.trimToDay( Calendar.getInstance( expiryDate.getTimeZone() ) );

                // Calendar.after is strict, so on the expiry day itself today's midnight is not
                // after an expiry at that midnight or later that day; activation stays enabled
                // until the following day.
                if ( today.after( expiryDate ) )
                {
                    // the temporary SelnoTec license has already expired, disable activation
                    activationEnabled = false;
                }
            }
        }

        return activationEnabled;
    }

    /**
     * Copies each deployment section field by field into the generated web-service types; app
     * server and database types are sent as their value(). Every section is dereferenced, so each
     * one must be present in the domain object.
     */
    private DeploymentInfo convertDomain2Ws( com.selnotec.domain.model.deployment.DeploymentInfo domainDeploymentInfo )
    {
        DeploymentInfo result = new DeploymentInfo();

        // application server information
        AppServerInfo domainAppServerInfo = domainDeploymentInfo.getAppServerInfo();
        result.setAppServerInfo( new com.selnotec.shop.service.types.v1.deployment.AppServerInfo()
            .withName( domainAppServerInfo.getName() )
            .withType( domainAppServerInfo.getType().value() )
            .withVersion( domainAppServerInfo.getVersion() ) );

        // database information
        DatabaseInfo domainDatabaseInfo = domainDeploymentInfo.getDatabaseInfo();
        result.setDatabaseInfo( new com.selnotec.shop.service.types.v1.deployment.DatabaseInfo()
            .withType( domainDatabaseInfo.getType().value() )
            .withName( domainDatabaseInfo.getName() )
            .withVersion( domainDatabaseInfo.getVersion() )
            .withMajorVersion( domainDatabaseInfo.getMajorVersion() )
            .withMinorVersion( domainDatabaseInfo.getMinorVersion() ) );

        // JDBC driver information
        DatabaseDriverInfo domainDatabaseDriverInfo = domainDeploymentInfo.getDatabaseDriverInfo();
        result.setDatabaseDriverInfo( new com.selnotec.shop.service.types.v1.deployment.DatabaseDriverInfo()
            .withName( domainDatabaseDriverInfo.getName() )
            .withVersion( domainDatabaseDriverInfo.getVersion() )
            .withMajorVersion( domainDatabaseDriverInfo.getMajorVersion() )
            .withMinorVersion( domainDatabaseDriverInfo.getMinorVersion() )
            .withJdbcMajorVersion( domainDatabaseDriverInfo.getJdbcMajorVersion() )
            .withJdbcMinorVersion( domainDatabaseDriverInfo.getJdbcMinorVersion() ) );

        // Java Virtual Machine information
        JvmInfo domainJvmInfo = domainDeploymentInfo.getJvmInfo();
        // Locale and time zone are nested inside the JVM section and are converted inline into the
        // common web-service types.
        com.selnotec.domain.model.common.Locale domainLocale = domainJvmInfo.getLocale();
        TimeZone domainTimeZone = domainJvmInfo.getTimeZone();
        result.setJvmInfo( new com.selnotec.shop.service.types.v1.deployment.JvmInfo()
            .withPid( domainJvmInfo.getPid() )
            .withVendor( domainJvmInfo.getVendor() )
            .withVersion( domainJvmInfo.getVersion() )
            .withRuntimeVersion( domainJvmInfo.getRuntimeVersion() )
            .withVmName( domainJvmInfo.getVmName() )
            .withVmVendor( domainJvmInfo.getVmVendor() )
            .withVmVersion( domainJvmInfo.getVmVersion() )

            .withLocale( new com.selnotec.shop.service.types.v1.common.Locale()
                .withId( domainLocale.getId() )
                .withCountry( domainLocale.getCountry() )
                .withDisplayCountry( domainLocale.getDisplayCountry() )
                .withLanguage( domainLocale.getLanguage() )
                .withDisplayLanguage( domainLocale.getDisplayLanguage() )
                .withVariant( domainLocale.getVariant() )
                .withDisplayVariant( domainLocale.getDisplayVariant() ) )

            .withTimeZone( new com.selnotec.shop.service.types.v1.common.TimeZone()
                .withId( domainTimeZone.getId() )
                .withIsoAbbr( domainTimeZone.getIsoAbbr() )
                .withDisplayName( domainTimeZone.getDisplayName() )
                .withOffset( domainTimeZone.getOffset() ) ) );

        // operating system information
        OsInfo domainOsInfo = domainDeploymentInfo.getOsInfo();
        result.setOsInfo( new com.selnotec.shop.service.types.v1.deployment.OsInfo()
            .withName( domainOsInfo.getName() )
            .withVersion( domainOsInfo.getVersion() )
            .withArch( domainOsInfo.getArch() ) );

        // host information
        HostInfo domainHostInfo = domainDeploymentInfo.getHostInfo();
        // Network interfaces go through the list overload, which keeps their order.
        result.setHostInfo( new com.selnotec.shop.service.types.v1.deployment.HostInfo()
            .withName( domainHostInfo.getName() )
            .withNetworkInterface( convertDomain2Ws( domainHostInfo.getNetworkInterface() ) ) );

        return result;
    }

    /**
     * Converts each element in order, one output per input; an empty list gives an empty list.
     */
    private List<com.selnotec.shop.service.types.v1.deployment.NetworkInterface> convertDomain2Ws(
        List<NetworkInterface> domainNetworkInterfaces )
    {
        List<com.selnotec.shop.service.types.v1.deployment.NetworkInterface>
            wsNetworkInterfaces = new ArrayList<com.selnotec.shop.service.types.v1.deployment.NetworkInterface>();

        for ( NetworkInterface domainNetworkInterface : domainNetworkInterfaces )
        {
            wsNetworkInterfaces.add( convertDomain2Ws( domainNetworkInterface ) );
        }

        return wsNetworkInterfaces;
    }

    /**
     * Only the MAC and IP address of each interface are carried over.
     */
    private com.selnotec.shop.service.types.v1.deployment.NetworkInterface convertDomain2Ws(
        NetworkInterface domainNetworkInterface )
    {
        return new com.selnotec.shop.service.types.v1.deployment.NetworkInterface()
            .withMacAddress( domainNetworkInterface.getMacAddress() )
            .withIpAddress( domainNetworkInterface.getIpAddress() );
    }

    /**
     * The domain version is split into its major, minor, maintenance and qualifier parts for the
     * web-service Version type.
     */
    private ProductInfo convertDomain2Ws( com.selnotec.domain.model.deployment.ProductInfo domainProductInfo )
    {
        return new ProductInfo()
            .withId( domainProductInfo.getId() )
            .withName( domainProductInfo.getName() )
            .withEdition( domainProductInfo.getEdition() )
            .withVersion( new Version()
                .withMajor( domainProductInfo.getVersion().getMajor() )
                .withMinor( domainProductInfo.getVersion().getMinor() )
                .withMaintenance( domainProductInfo.getVersion().getMaintenance() )
                .withQualifier( domainProductInfo.getVersion().getQualifier() ) );
    }

    /**
     * Combines the configured productId with name, edition and version from the licensed product
     * features. The version is turned into text and parsed back by VersionConverter to get the
     * domain version type.
     */
    private com.selnotec.domain.model.deployment.ProductInfo getProductInfo()
    {
        ILicensedProductFeatures licensedProductFeatures = getLicensedProductFeatures();

        return new com.selnotec.domain.model.deployment.ProductInfo()
                .withId( productId )
                .withName( licensedProductFeatures.getProductName() )
                .withEdition( licensedProductFeatures.getProductEdition() )
                .withVersion( VersionConverter.INSTANCE.fromString(
                    licensedProductFeatures.getProductVersion().toString() ) );
    }

    /**
     * Parses the under-licensed result detail as CSV: the first line is a header and is discarded.
     * Each later line must have format value 1 and exactly four columns: format, host name, host
     * IP address and JVM pid. For example, a line with columns 1, node-a, its address and 4321
     * yields an installation for node-a with pid 4321. The serial number comes from this server's
     * own license, not from the CSV.
     */
    private List<UnderLicensedInstallation> parseUnderLicensedInstallations( String resultDetail )
    {
        CsvPreference.Builder csvPreferenceBuilder = new CsvPreference.Builder( CsvPreference.STANDARD_PREFERENCE );
        csvPreferenceBuilder.useQuoteMode( new AlwaysQuoteMode() );

        CsvPreference csvPreference = csvPreferenceBuilder.build();

        // create a CSV reader with the results details string so that it can be parsed
        CsvListReader csvReader = new CsvListReader( new StringReader( resultDetail ), csvPreference );

        List<UnderLicensedInstallation> result = new ArrayList<UnderLicensedInstallation>();

        try
        {
            // skip the first CSV header line
            csvReader.read();

            List<String> csvLine;

            // loop through the remaining lines
            while ( ( csvLine = csvReader.read() ) != null )
            {
                // Lines with any other format value or column count are logged at warn level and
                // skipped, so a different row layout is ignored rather than misread.
                String format = csvLine.get( 0 );

                // check the format version value
                if ( "1".equals( format ) && csvLine.size() == 4 )
                {
                    UnderLicensedInstallation installation = new UnderLicensedInstallation()
                        .withSerialNumber( getLicense().getSerialNumber() )
                        .withHostName( csvLine.get( 1 ) )
                        .withHostIpAddress( csvLine.get( 2 ) )
                        .withJvmPid( Integer.parseInt( csvLine.get( 3 ) ) );

                    result.add( installation );
                }
                else
                {
                    log.warn( "Skipped processing of CSV line: {} because of unexpected format value: {}", csvLine, format );
                }
            }
        }
        catch ( IOException e )
        {
            // On a read error the installations parsed so far are still returned, so the message
            // may list only some of them.
            log.warn( "Error parsing result details CSV data.", e );
        }

        return result;
    }
}
