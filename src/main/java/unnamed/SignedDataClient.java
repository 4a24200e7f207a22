/*
 * Posts a form to a game server and turns its one-line reply into a long. The public entry always
 * passes null data and a null signature. A non-null pass therefore posts field p to the report
 * URL, while a null pass takes the signed-data branch and returns -1 because the signature is
 * blank. Shared fields (salt, stored id, analytics dimensions, checksum) are added before up to
 * two POST attempts. A 200 reply must match the OK, NO or BAD format, and other outcomes become
 * negative codes thrown as CodedException.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.SwApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SignedDataClient {
    private static final Logger log = new Logger(SignedDataClient.class);
    /**
     * OK replies carry two 16-hex-digit values: the returned result and the key under which sig is
     * stored in signatures. matches() is used below, so each pattern must cover the whole body.
     */
    private static final Pattern okPattern = Pattern.compile("^OK ([A-Fa-f0-9]{16}) ([A-Fa-f0-9]{16})");
    /**
     * NO replies carry a decimal status code and a 16-hex-digit value, and BAD replies carry a
     * decimal failure code and a 16-hex-digit value.
     */
    private static final Pattern noPattern = Pattern.compile("^NO (\\d+) ([A-Fa-f0-9]{16})");
    private static final Pattern badPattern = Pattern.compile("^BAD (\\d+) ([A-Fa-f0-9]{16})");

    public static long fetchSignedId(String pass, String sig, HashMap signatures) throws CodedException, ResultCodeException {
        return requestSignedId(null, null, pass, sig, signatures);
    }

    private static long requestSignedId(String data, String base64Signature,
    							 String pass, String sig, HashMap signatures) throws CodedException, ResultCodeException {
        boolean useSignedData = false;
        // A null pass selects the signed-data branch, while an empty or short pass is rejected
        // below.
        if (pass == null) {
            useSignedData = true;
        }

        // This check comes before any argument check, so when offline even a blank signature
        // throws instead of returning -1.
        if (!SwApplication.isNetworkConnected()) {
            throw new CodedException(ErrorCode.CLIENT_NOT_CONNECTED, "offline");
        }

        ArrayList pars = new ArrayList();

        String url;
        long result;
        if (useSignedData) {
            // A blank data string is only logged, and the request still proceeds if a signature is
            // present.
            if (StringUtil.isEmptyString(data)) {
                log.error("blank pd");
            }

            if (StringUtil.isEmptyString(base64Signature)) {
                log.error("blank ps");
                return -1L;
            }

            pars.add(new BasicNameValuePair("d", data));
            pars.add(new BasicNameValuePair("g", base64Signature));

            if (false) {
                log.error("osd without test");
                pars.add(new BasicNameValuePair("testSignedData", null));
            }

            url = SwsNetwork.getUploadUrl();
        } else {
            // A pass shorter than 4 characters, such as "abc", is rejected before any network
            // call.
            if (StringUtil.isEmptyString(pass) || pass.length() < 4) {
                throw new ResultCodeException(CodeStatus.UNKNOWN, "format");
            }

            pars.add(new BasicNameValuePair("p", pass));
            url = SwsNetwork.getReportUrl();
        }

        long startTime = SystemClock.uptimeMillis();
        // The salt is sent as j and also feeds the checksum, so both must use this same value.
        String salt = Registry.takeFirst(9147286567509656870L);
        pars.add(new BasicNameValuePair("versionCode", Integer.toString(SwsNetwork.encodeVersion(65))));
        pars.add(new BasicNameValuePair("dcode", StringUtil.getStoredId()));
        pars.add(new BasicNameValuePair("j", salt));
        pars.add(new BasicNameValuePair("aps", "gp"));

        pars.add(new BasicNameValuePair("s", sig));
        SwServerUser user = MessageFilter.getCurrentUser();
        if (user != null && user.getAccountId() != null) {
            pars.add(new BasicNameValuePair("aId", user.getAccountId()));
        }

        String info = GameJson.getGson().toJson(Analytics.getDimensionMap());
        pars.add(new BasicNameValuePair("c", info));
        // The h field hashes the concatenation of salt, stored id, sig and the seed, formatted as
        // 16 hex digits. Changing any part or its order changes the hashed string.
        long checksum = Checksum.hashStringToLong(salt + StringUtil.getStoredId() + sig + AppConstants.checksumSeed.getValue());
        pars.add(new BasicNameValuePair("h", StringUtil.formatHex16(checksum)));
        StringBuilder builder = new StringBuilder();
        int nTries = 0;
        String responseBody = null;

        int code;
        // Allows at most two attempts. A success breaks out with the response code, and after a
        // second failure the last mapped negative code is kept.
        while(true) {
            ++nTries;

            try {
                URL u = new URL(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pars);
                HttpURLConnection connection = SwsNetwork.openConnection(u);
                entity.writeTo(connection.getOutputStream());
                connection.getOutputStream().close();
                code = connection.getResponseCode();
                String responseMsg = connection.getResponseMessage();
                URL actualUrl = connection.getURL();
                // refuse responses that were redirected to another host
                if (!u.getHost().equals(actualUrl.getHost())) {
                    throw new ServiceException(ErrorCause.CLIENT_HOST_REDIRECTED, "rd " + actualUrl + " != " + u);
                }

                // For a 4xx or 5xx status, HttpURLConnection.getInputStream throws, so the code
                // read above is replaced by a negative code in the catch.
                responseBody = SwsNetwork.readStream(connection.getInputStream(), builder);
                break;
            } catch (Exception e) {
                // Each exception type maps to its own negative code; a timeout, for example, gives
                // -1004. Any exception not matched below keeps -1000.
                code = -1000;
                String emsg = e.getMessage();
                if (e instanceof UnknownHostException) {
                    code = -1002;
                } else {
                    boolean resetByPeer;
                    if (e instanceof SSLException) {
                        // SSL errors whose message says the peer closed or reset the connection
                        // get -1003 instead of -1001.
                        boolean closedByPeer = emsg != null && emsg.contains("Connection closed by peer");
                        resetByPeer = emsg != null && emsg.contains("Connection reset by peer");
                        if (!closedByPeer && !resetByPeer) {
                            code = -1001;
                        } else {
                            code = -1003;
                        }
                    } else if (e instanceof SocketTimeoutException) {
                        code = -1004;
                    } else if (e instanceof ConnectException) {
                        code = -1005;
                    } else if (e instanceof SocketException) {
                        code = -1006;
                    } else if (e instanceof FileNotFoundException) {
                        code = -1404;
                    } else if (e instanceof IOException) {
                        // The resetByPeer variable is reused here to test for an "Unexpected
                        // response code" message, which gives -1008, otherwise -1007.
                        resetByPeer = emsg != null && emsg.contains("Unexpected response code");
                        code = resetByPeer ? -1008 : -1007;
                    }
                }

                Object[] objs = {"vpg failed, nTries ", nTries, ": ", e};
                log.warn(objs);
                // Every failed attempt is logged, and the second failure ends the loop.
                if (nTries >= 2) {
                    break;
                }
            }
        }

        long endTime = SystemClock.uptimeMillis();
        // Only code 200 can return a value. The listed connection-level codes log a warning and
        // all other codes log an error, and both throw the same CodedException.
        switch(code) {
            case 200:
                try {
                    if (StringUtil.isEmptyString(responseBody)) {
                        throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "blr");
                    } else {
                        Matcher matcher = okPattern.matcher(responseBody);
                        Matcher m;
                        // The body is tried against OK first, then NO, then BAD. A body matching
                        // none of them throws SERVER_BAD_RESPONSE with "bf".
                        if (!matcher.matches()) {
                            m = noPattern.matcher(responseBody);
                            if (m.matches()) {
                                // For example, "NO 3 00000000000000ff" gives code 3. A known
                                // status stores sig under the parsed value and throws
                                // ResultCodeException, while an unknown status throws
                                // SERVER_BAD_RESPONSE.
                                code = Integer.parseInt(m.group(1));
                                result = StringUtil.parseHex16Long(m.group(2));
                                CodeStatus status = CodeStatus.fromValue(code);
                                if (status == null) {
                                    throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "bc " + responseBody);
                                } else {
                                    signatures.put(result, sig);
                                    throw new ResultCodeException(status, responseBody);
                                }
                            } else {
                                m = badPattern.matcher(responseBody);
                                if (!m.matches()) {
                                    throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "bf " + responseBody);
                                } else {
                                    // The BAD value is parsed and discarded. Every BAD reply
                                    // throws SIG_VERIFY_FAILED, and only a nonzero failure code is
                                    // also logged.
                                    StringUtil.parseHex16Long(m.group(2));
                                    int failCode = Integer.parseInt(m.group(1));
                                    if (failCode != 0) {
                                        log.error("bg ", responseBody);
                                    }

                                    throw new CodedException(ErrorCode.SIG_VERIFY_FAILED, "bg " + responseBody);
                                }
                            }
                        } else {
                            try {
                                // If either value fails to parse, this throws SERVER_BAD_RESPONSE
                                // with "bv". Otherwise sig is stored under the second value and
                                // the first is returned.
                                result = StringUtil.parseHex16Long(matcher.group(1));
                                long key = StringUtil.parseHex16Long(matcher.group(2));
                                signatures.put(key, sig);
                            } catch (Exception parseError) {
                                throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "bv " + responseBody);
                            }
                        }
                    }
                } catch (CodedException ex) {
                    // BAD replies skip this log; those with a nonzero failure code were already
                    // logged above.
                    if (ex.reason != ErrorCode.SIG_VERIFY_FAILED) {
                        log.error("br ", responseBody);
                    }

                    throw ex;
                }

                // The elapsed time spans both attempts and the parsing of the reply.
                log.d("OK in ", endTime - startTime, " ms");
                return result;
            case -1006:
            case -1005:
            case -1004:
            case -1003:
            case -1002:
                // These codes cover unknown host, SSL closed or reset by peer, timeout, refused
                // connection and other socket failures.
                log.warn(new Object[]{"sc ", code, ", sd ", data, "; osd ", null});
                throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "sc " + code);
            default:
                log.error(new Object[]{"sc ", code, ", sd ", data, "; osd ", null});
                throw new CodedException(ErrorCode.SERVER_BAD_RESPONSE, "sc " + code);
        }
    }
}
