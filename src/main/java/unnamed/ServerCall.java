/*
 * Base for calls to one server API: subclasses give the API name, whether login is required and
 * the result type, and execute or executeAsync send a method with JSON-encoded params as a form
 * POST. execute must run off the main thread; it obtains authorization and retries once with a
 * fresh login after an auth failure, while executeWithAuth adds side effects for some error
 * causes. doRequest builds the form, retries transport failures and some server statuses with
 * growing delays, and parses an "OK <time> <json>" body or an "ERR <code> <msg>" error text. The
 * timestamp of each accepted response updates a shared static server-time sample, and activeCalls
 * caps concurrent asynchronous calls per instance.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.SwApplication;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class ServerCall<T> {

    private static final String SERVER_HOST = "api.example";
    private static final String SERVER_BASE_URL = "https://" + SERVER_HOST + "/oauth";
    static final Logger log = new Logger(ServerCall.class);

    /**
     * Used with matches(), so the whole body must fit: for "OK 123 [1]" group 1 is 123 and group 2
     * is [1]; DOTALL lets the JSON payload span lines.
     */
    private static final Pattern okPattern = Pattern.compile("^OK (\\d+) (.*)", Pattern.DOTALL);
    /**
     * Same shape for error texts: group 1 is a numeric code looked up by ErrorCause.fromCode and
     * group 2 is the message.
     */
    private static final Pattern errPattern = Pattern.compile("^ERR (\\d+) (.*)", Pattern.DOTALL);

    // delay in seconds before each attempt
    private static final int[] retryDelays = { 0, 5, 15, 40  };

    private static final Gson jsonCodec = GameJson.getGson();

    /**
     * Latest accepted server-time sample; stays null until the first response with a valid
     * timestamp.
     */
    private static NtpSample serverTimeOffset = null;

    private static long lastSyncServerTime = 0;
    private static long lastSyncElapsed = 0;

    private static boolean syncPending = false;

    /**
     * Count of calls on this instance holding a slot: executeAsync increments it and undoes that
     * at once when busy, otherwise AsyncCallTask decrements it when the call ends.
     */
    final AtomicInteger activeCalls = new AtomicInteger( 0 );

    private static void syncToServerTime( long elapsedBefore, long elapsedAfter, long serverTime ) {
        // Accepts a sample only when both elapsed readings are positive and in order and the
        // server time lies inside a fixed range; anything else is only logged.
        if( elapsedBefore > 0 && elapsedAfter > 0 && elapsedAfter >= elapsedBefore && serverTime > 1357027200000L && serverTime < 2524636800000L ) {

            // The round trip is the sample's error bound: sent at 1000 ms elapsed and read by 1300
            // ms gives 300 ms, while more than 15000 ms is discarded.
            long err = elapsedAfter - elapsedBefore;
            if ( err > 15000 ) {
                log.d( "syncToServerTime excessive max error ", err, " ms, ignored" );
            } else {
                // The sample pairs the server time with elapsedAfter, so later adding the
                // elapsedRealtime() since then to it yields an estimate of server time.
                NtpSample sample = NtpSample.parse( serverTime + "," + elapsedAfter + "," + err + "," + elapsedBefore );

                if ( sample != null ) {
                    // Readers copy this static reference before use, because it can be replaced
                    // at any time.
                    serverTimeOffset = sample;  // push the new offset
                    // With no NTP sample (NTP unreachable) the game goes on with the server's time.
                    if ( NtpClock.cachedSample == null ) {
                        NtpClock.cachedSample = sample;
                    }
                }
            }
        } else {
            log.h( "syncToServerTime invalid ", elapsedBefore, " ", elapsedAfter, " ", serverTime );
        }
    }

    /**
     * Every auth step in execute and in AsyncCallTask goes through this method, so an override
     * changes the provider for the whole call.
     */
    protected AuthProvider getAuthProvider() {
        return AuthProvider.getInstance();
    }

    protected abstract String getApiName();

    public abstract boolean requiresAuth();

    public abstract Type getResultType();

    /**
     * System property that, when set (e.g. to "http://127.0.0.1:8080/oauth"), replaces the
     * placeholder base URL; the tests and the start command point it at the server stand-in.
     */
    public static final String SERVER_URL_PROPERTY = "garvinex.server.url";

    /**
     * Joins the base, the API name and the method value with slashes, so an API named x with
     * method value y gives a URL ending in /oauth/x/y. The system property is read on each call,
     * so it can change between requests.
     */
    private String buildUrl( ApiMethod request ) {
        return System.getProperty( SERVER_URL_PROPERTY, SERVER_BASE_URL ) + "/" + getApiName() + "/" + request.value;
    }

    /**
     * Blocking entry point: asserts it is off the main thread because doRequest sleeps and waits
     * on the network. APIs that require auth must have an account selected before a login is
     * requested.
     */
    protected final Collection<T> execute( ApiMethod request, Collection<T> params ) throws ServiceException {
        log.assertFalse( SwApplication.isOnMainThread(), "execute on UI" );

        if ( requiresAuth() ) {
            getAuthProvider().ensureAccountSelected();
        }

        LoginResult auth = null;

        // try to get auth
        try {
            auth = getAuthProvider().getAuthorization();
        } catch ( ServiceException e ) {
            // If this was an optional auth API call, and the result was not an auth failure,
            // continue on without a login.
            if ( requiresAuth() || e.cause.isAuthFailure() ) {
                throw e;
            } else {
                auth = null;
                log.d( "eWTR opt auth failed, ignored ", e );
            }
        }

        // retry auth, if necessary
        try {
            return executeWithAuth( auth, request, params );
        } catch ( ServiceException e ) {
            // on an auth failure, drop the login and try once more
            if ( e.cause.isAuthFailure() ) {
                log.d( "eWTR retry ", requiresAuth(), " ", e );
                getAuthProvider().forget( auth );

                try {
                    auth = getAuthProvider().getAuthorization();
                } catch ( ServiceException e2 ) {
                    if ( requiresAuth() ) {
                        throw e2;
                    } else {
                        log.d( "eWTR opt retry auth failed, ignored ", e2 );
                        auth = null;
                    }
                }

                return executeWithAuth( auth, request, params );
            } else {
                throw e;
            }
        }
    }

    /**
     * Every failing path ends in a throw; some causes only add a side effect first, and only
     * SERVER_SET_CLIENT_TAMPER replaces the exception, with a SERVER_BAD_REQUEST one.
     */
    protected final Collection<T> executeWithAuth( LoginResult auth, ApiMethod request, Collection<T> params ) throws ServiceException {
        try {
            return doRequest( auth, request, params );
        } catch ( ServiceException e ) {
            switch ( e.cause ) {
                // These causes are expected and are rethrown without logging.
                case CLIENT_AUTH_FAILED:
                case CLIENT_AUTH_NO_ACCOUNT_SELECTED:
                case CLIENT_AUTH_NO_ACCOUNTS:
                case CLIENT_AUTH_UNAVAILABLE:
                case CLIENT_NOT_CONNECTED:
                case AUTH_INVALID:
                case SERVER_INTERNAL_ERROR:
                case SERVER_MAINTENANCE:
                case SERVER_STRING_REJECTED:
                case CLIENT_AUTO_RESOLVED:
                    break;
                case CLIENT_TOO_MANY_RETRIES:
                    Analytics.trackEvent( "Debug", "server", "tooManyRetries", 1 );
                    break;
                case SERVER_USER_ACCOUNT_DISABLED:
                    MessageFilter.handleAccountDisabled( e );
                    break;
                case SERVER_SET_CLIENT_TAMPER:
                    // flag the config set as tampered
                    reportClientTampered();
                    throw new ServiceException( ErrorCause.SERVER_BAD_REQUEST, "error ssct bad request" );
                case SERVER_CLIENT_TOO_OLD:
                    GameConfigStore.handleClientTooOld( e );
                    break;
                default:
                    // Causes not listed above are logged before being rethrown.
                    log.l( "execute-3 got ", e );
            }
            throw e;
        }
    }

    /**
     * Marks the version tracker of the item from getTertiaryInstance and saves it; when there is
     * no tracker, only an error code is logged.
     */
    private void reportClientTampered() {
        VersionTracker st = VersionTrackerHolder.getVersionTracker( GameItem.getTertiaryInstance() );
        if( st != null ) {
            st.markSet( 6 );
            st.saveIfNeeded( GameItem.getTertiaryInstance() );
        } else {
            StringUtil.logErrorCode( 206 );
        }
    }

    /**
     * Builds the form once, then sends it to the same URL up to retryDelays.length times, four
     * with the current table. It returns decoded results or throws a ServiceException; a malformed
     * URL throws IllegalArgumentException instead.
     */
    private final Collection<T> doRequest( LoginResult auth, ApiMethod request, Collection<T> params ) throws ServiceException {
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

        String tokenName = null;

        // A token goes out only for a login that has a user id, under a field name chosen by
        // provider; any other provider is logged and sends no token.
        if ( ( auth != null ) && auth.hasUserId() ) {
            switch ( auth.getProvider() ) {
                case GOOGLE:
                    tokenName = "gtoken";
                    break;
                case AMAZON:
                    tokenName = "atoken";
                    break;
                default:
                    log.h( "TODO ", auth.getProvider() );
            }
            if ( tokenName != null ) {
                nvps.add( new BasicNameValuePair( tokenName, auth.getUserId() ) );
            }
        }

        // version
        nvps.add(new BasicNameValuePair("v", Integer.toString(SwsNetwork.encodeVersion( 65 ))));

        // The whole params collection travels as one JSON field, and the reply payload is decoded
        // with getResultType().
        String params_en = jsonCodec.toJson( params );
        nvps.add( new BasicNameValuePair( "params", params_en ) );

        // The fields from here on describe the client: package name, account id if known, a
        // Registry value, a counter from RaidQuest, a stored account-disabled flag and the
        // analytics dimensions as JSON; the optional ones are left out when null.
        nvps.add( new BasicNameValuePair( "a", SwApplication.getContext().getPackageName() ) );

        SwServerUser user = MessageFilter.getCurrentUser();
        if ( user != null && user.getAccountId() != null ) {
            nvps.add( new BasicNameValuePair( "ca", user.getAccountId() ) );
        }

        warnIfNullCs();
        // warnIfNullCs has just called takeFirst with this same key to log when an auth-requiring
        // API has no value; the field is added only if one is present.
        String cs = Registry.takeFirst(9147286567509656870L);
        if( cs != null )
            nvps.add( new BasicNameValuePair( "b", cs ) );

        nvps.add( new BasicNameValuePair( "aps", "gp" ) );

        nvps.add( new BasicNameValuePair( "dv", Integer.toString( RaidQuest.getLifetimeNJoined() ) ) );

        String qw = Registry.takeFirst(8736700117719943692L);
        if( qw != null ) {
            nvps.add( new BasicNameValuePair( "qw", qw  ) );
        }

        String ad = PrefKey.USER_ACCOUNT_DISABLED.getString( null );
        if( ad != null ) {
            nvps.add( new BasicNameValuePair( "ad", ad ) );
        }

        Map<String,String> kv = Analytics.getDimensionMap();
        String kvJson = jsonCodec.toJson( kv );
        nvps.add( new BasicNameValuePair( "c", kvJson ) );

        URL url = null;
        try {
            url = new URL( buildUrl( request ) );
        } catch ( MalformedURLException e ) {
            // Being unchecked, this passes by callers that catch ServiceException; in an
            // asynchronous call, AsyncCallTask's outer catch turns it into CLIENT_INTERNAL_ERROR.
            throw new IllegalArgumentException( "bad url " + buildUrl( request ), e );
        }


        // Attempt n first waits retryDelays[n] seconds, that is 0, 5, 15 and 40, so a call failing
        // retryably every time sleeps at least 60 s before CLIENT_TOO_MANY_RETRIES; an interrupt
        // only cuts a sleep short.
        for ( int retry = 0; retry < retryDelays.length; ++retry ) {
            boolean isFinalFailure = ( retry == retryDelays.length - 1 );

            int delaySec = retryDelays[ retry ];
            if ( delaySec > 0 ) {
                try {
                    Thread.sleep( delaySec * 1000L );
                } catch ( InterruptedException e ) {
                    // happy to not sleep.
                }
            }

            // Connectivity is checked before every attempt; being offline ends the call at once
            // with CLIENT_NOT_CONNECTED and no further retries.
            if ( !SwApplication.isNetworkConnected() ) {
                throw new ServiceException( ErrorCause.CLIENT_NOT_CONNECTED, "offline" );
            } else {

                StringBuilder response = new StringBuilder();
                StringBuilder errResponse = new StringBuilder();
                long t0 = SystemClock.uptimeMillis();
                long elapsedBefore = 0;
                long elapsedAfter = 0;
                int rc = 0;

                try {
                    HttpURLConnection connection = openConnection( url );
                    connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8" );
                    connection.setRequestProperty( "Accept-Charset", "UTF-8" );
                    UrlEncodedFormEntity uefe = new UrlEncodedFormEntity( nvps, "UTF-8" );
                    // Taken just before the body is written, with elapsedAfter taken after the
                    // response is read, so the pair brackets the whole exchange for
                    // syncToServerTime.
                    elapsedBefore = SystemClock.elapsedRealtime();
                    uefe.writeTo( connection.getOutputStream() );
                    connection.getOutputStream().close();

                    rc = connection.getResponseCode();
                    // For status 400 or above the body is read from the error stream into
                    // errResponse, which is what the error branch parses; a read failure here is
                    // ignored.
                    if( rc >= 400 ) {
                        try {
                            readStream( connection.getErrorStream(), errResponse );
                        } catch ( IOException e )
                        {
                            // we'll get the failure some other way, like a throw.
                        }
                    }

                    // getURL gives the URL after any redirects followed; a changed host throws
                    // CLIENT_HOST_REDIRECTED, and the ServiceException catch below lets it leave
                    // the retry loop.
                    URL connectFinalUrl = connection.getURL();
                    if ( !url.getHost().equals( connectFinalUrl.getHost() ) ) {
                        throw new ServiceException( ErrorCause.CLIENT_HOST_REDIRECTED, connectFinalUrl + " != " + url );
                    }

                    InputStream stream = null;
                    try {
                        // getInputStream throws for error statuses, leaving stream null and
                        // response empty while rc keeps the status.
                        stream = connection.getInputStream();
                    } catch ( IOException e ) {
                        // we'll get the failure some other way, like a throw.
                    }
                    if( stream != null ) {
                        readStream(stream, response);
                        elapsedAfter = SystemClock.elapsedRealtime();
                    }

                    connection.disconnect();
                } catch ( ServiceException e ) {
                    // no retries on this type of failure
                    log.g( "chr?", e );
                    throw e;
                } catch ( Exception x ) {
                    // Failures before a status is known become negative pseudo codes, -1000 when
                    // no check below fits. The order of checks matters: SSLException,
                    // SocketTimeoutException, ConnectException and FileNotFoundException are all
                    // IOExceptions, and ConnectException is a SocketException.
                    rc = -1000;

                    String m = x.getMessage();

                    if ( x instanceof UnknownHostException ) {
                        rc = -1002;
                    } else if ( x instanceof SSLException ) {
                        if ( m != null && m.contains( "Connection closed by peer" ) ) {
                        }
                        if ( m != null && m.contains( "Connection reset by peer" ) ) {
                        }
                        if ( m != null && m.contains( "I/O error during system call" ) ) {
                        }
                        if ( m != null && m.contains( "Unable to create application" ) ) {
                        }
                        rc = -1100;
                    } else if ( x instanceof SocketTimeoutException ) {
                        rc = -1101;
                    } else if ( x instanceof ConnectException ) {
                        rc = -1102;
                    } else if ( x instanceof SocketException ) {
                        rc = -1103;
                    } else if ( x instanceof FileNotFoundException ) {
                        rc = -1004;
                    } else if ( x instanceof IOException ) {
                        rc = ( m != null && m.contains( "Unexpected response code" ) ) ? -1003 : -1104;
                    }

                    log.g("connection failed ", x);
                }
                long t1 = SystemClock.uptimeMillis();

                // Only a 200 can succeed; an exchange that threw has a negative rc and takes the
                // error branch.
                if ( rc == 200 ) {

                    // green path.
                    Matcher m = okPattern.matcher( response );

                    // A 200 body that is not "OK <digits> <payload>" is parsed as an error text,
                    // yielding the server's ERR cause or CLIENT_CANNOT_PARSE, and is never
                    // retried.
                    if ( !m.matches() ) {
                        log.l( "sc ", rc, " ", url, " ", response );
                        throw parseError( response.toString() );
                    } else {
                        try {
                            // The timestamp updates the shared clock sample before decoding;
                            // digits too long for a long, or a payload Gson cannot decode, become
                            // CLIENT_CANNOT_PARSE.
                            long serverTimestamp = Long.parseLong( m.group( 1 ) );
                            syncToServerTime( elapsedBefore, elapsedAfter, serverTimestamp );

                            Collection<T> t = jsonCodec.fromJson( m.group( 2 ), getResultType() );
                            return t;
                        } catch ( Exception x ) {
                            log.l( "sc ", rc, " ", url, " ", response );
                            throw new ServiceException( ErrorCause.CLIENT_CANNOT_PARSE, response.toString(), x );
                        }
                    }

                } else {

                    // error server response

                    ServiceException cause = parseError( errResponse.toString() );

                    log.d( "sc ", rc, " R", retry, " ", cause.cause, " ", url );

                    // Cases that break go on to the next attempt and cases that throw end the
                    // call: 503, an unparseable 500, 404 and the listed connection codes are
                    // retried, while other statuses such as 401 or 502, and the codes -1000 and
                    // -1004, fall to default.
                    switch ( rc ) {
                        case 503: {
                            break;
                        }
                        case 500: {
                            // A 500 is retried only when its body gave CLIENT_CANNOT_PARSE and
                            // that cause's httpStatus is not 500; any other parsed cause is thrown
                            // at once.
                            if ( cause.cause.httpStatus == 500 ) {
                                log.l( "sc internal ", rc, " ", url, " ", cause );
                                throw cause;
                            }
                            if ( cause.cause != ErrorCause.CLIENT_CANNOT_PARSE ) {
                                log.l( "sc ? ", rc, " ", url, " ", cause );
                                throw cause;
                            }
                            // On the last attempt the break still leaves the loop, so the caller
                            // gets CLIENT_TOO_MANY_RETRIES rather than this cause.
                            if ( isFinalFailure ) {
                                log.l( "unparseable, no more retries ", rc, " ", url, " ", cause );
                            } else {
                                log.g("unparseable, retry ", rc, " ", url, " ", cause );
                            }
                            break;
                        }
                        case 400: {
                            if ( cause.cause == ErrorCause.SERVER_BAD_REQUEST ) {
                                log.l( "sc ", rc, " ", url, " ", params, " ", cause );
                            }
                            if ( cause.cause == ErrorCause.SERVER_SET_CLIENT_TAMPER ) {
                            }
                            // A parsed cause not tied to HTTP 400, including CLIENT_CANNOT_PARSE,
                            // is replaced by SERVER_BAD_REQUEST with the same message.
                            if ( cause.cause.httpStatus != 400 ) {
                                cause = new ServiceException( ErrorCause.SERVER_BAD_REQUEST, cause.getMessage() );
                            }
                            throw cause;
                        }
                        case 403: {
                            // Likewise a 403 becomes AUTH_SECURITY_EXCEPTION unless the parsed
                            // cause is already tied to 403.
                            if ( cause.cause.httpStatus != 403 ) {
                                cause = new ServiceException( ErrorCause.AUTH_SECURITY_EXCEPTION, cause.getMessage() );
                            }
                            throw cause;
                        }
                        case 404: {
                            // Like an unparseable 500, a 404 is retried and on the last attempt
                            // ends in CLIENT_TOO_MANY_RETRIES.
                            if ( isFinalFailure ) {
                                log.l("404, no more retries ", url, " ", cause);
                                break;
                            } else {
                                log.g("404, retry ", url, " ", cause);
                            }
                            break;
                        }
                        case -1104: // generic IOException
                        case -1103: // SocketException
                        case -1102: // ConnectException
                        case -1101: // SocketTimeoutException
                        case -1100: // SSLException
                        case -1003: // IOException "Unexpected response code"
                        case -1002: // UnknownHostException
                        {
                            log.d( "connection retry sc ", rc );
                            break;
                        }
                        default: {
                            log.g( "default sc ", rc, " ", url, " ", errResponse );
                            throw new ServiceException( ErrorCause.SERVER_REQUEST_FAILED, "sc " + rc + " " + errResponse );
                        }
                    }
                }
            }
        }
        // Reached only when every attempt ended in a retryable failure.
        throw new ServiceException( ErrorCause.CLIENT_TOO_MANY_RETRIES, "Too many retries" );
    }

    /**
     * Never throws: an "ERR <code> <msg>" text whose code fromCode knows yields that cause and
     * message, while a non-matching text, an empty one, a code fromCode returns null for or a code
     * too large for int yields CLIENT_CANNOT_PARSE with the raw text.
     */
    private ServiceException parseError( String errTxt ) {
        ServiceException retVal;

        try {
            Matcher m = errPattern.matcher( errTxt );

            if ( m.matches() ) {
                int errCode = Integer.parseInt( m.group( 1 ) );
                String errMsg = m.group( 2 );
                ErrorCause cause = ErrorCause.fromCode( errCode );
                if ( cause != null ) {
                    retVal = new ServiceException( cause, errMsg );
                    return retVal;
                }
            }

            log.f( "Could not parse: ", errTxt );
            retVal = new ServiceException( ErrorCause.CLIENT_CANNOT_PARSE, errTxt );
        } catch ( Exception x ) {
            log.f( "Parse failed: ", errTxt, " ", x );
            retVal = new ServiceException( ErrorCause.CLIENT_CANNOT_PARSE, errTxt, x );
        }
        return retVal;
    }

    protected void warnIfNullCs() {
        // Only for auth-requiring APIs: hands the value stored under the key doRequest sends as
        // "b" to log.c, with a message naming the API.
        if ( requiresAuth() ) {
            String cs = Registry.takeFirst(9147286567509656870L);
            log.c( cs, "cs null ", getApiName() );
        }
    }

    // sensible default for call concurrency.
    protected int getMaxConcurrent() {
        // With the default of 1, a second executeAsync on the same instance while one runs is
        // rejected as busy; subclasses override this to allow more.
        return 1;
    }

    /**
     * Never blocks: getAndIncrement reserves a slot, so with a limit of 1 the first caller gets
     * callId 0 and runs on a new thread, while a concurrent second caller gets 1, undoes its
     * increment and receives CLIENT_API_BUSY on its own thread. loginOnce reaches AsyncCallTask as
     * retainAuth.
     */
    protected void executeAsync(final ApiMethod action, final Collection<T> params,
                                final boolean loginOnce, final int minResultSize, final int maxResultSize, final ResultCallback<T> callback
    ) {
        warnIfNullCs();

        int callId = activeCalls.getAndIncrement();

        if ( callId >= getMaxConcurrent() ) {
            activeCalls.decrementAndGet(); // remove since we're not executing
            log.f( "executeAsync ", callId, " busy ", getApiName() );
            if ( callback != null ) {
                callback.onError( new ServiceException( ErrorCause.CLIENT_API_BUSY, "Busy" ) );
            }
        } else {

            Thread T = new Thread( new AsyncCallTask<T>( this, callId, loginOnce, action, params, minResultSize, maxResultSize, callback) );
            T.setName( "asyncCall " + callId + " " + getApiName() );
            T.start();
        }
    }

    private void readStream( InputStream result, StringBuilder toRead ) throws IOException {

        // Replaces the contents of toRead with the whole stream decoded as UTF-8, read in
        // 8192-char chunks; the reader, and with it the stream, is closed even when a read fails.
        BufferedReader r = new BufferedReader( new InputStreamReader( result, "UTF-8" ), 8192 );

        int amt = 0;
        char[] buff = new char[8192];

        toRead.setLength( 0 );

        try {
            while ( ( amt = r.read( buff, 0, buff.length ) ) != -1 ) {
                toRead.append( buff, 0, amt );
            }
        } finally {
            r.close();
        }
    }

    /**
     * Each attempt opens a fresh POST connection with caching off and timeouts of 20 s to connect
     * and 10 s to read; HTTPS connections use the socket factory of SwsNetwork's SSL context.
     */
    private HttpURLConnection openConnection( URL url ) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setDoInput( true );
        connection.setDoOutput( true );
        connection.setUseCaches( false );
        connection.setRequestMethod( "POST" );
        connection.setRequestProperty( "Connection", "Keep-Alive" );

        connection.setConnectTimeout( 20000 );
        connection.setReadTimeout( 10000 );

        if ( connection instanceof HttpsURLConnection ) {
            HttpsURLConnection connS = (HttpsURLConnection) connection;
            connS.setSSLSocketFactory( SwsNetwork.getSslContext().getSocketFactory() );
        }

        return connection;
    }
}
