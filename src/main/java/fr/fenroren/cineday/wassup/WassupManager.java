/*
 * Builds requests to an authentication web service, sends them by HTTP GET and turns the XML reply
 * into a WassupInfo. The three authenticate methods differ only in the URI they build and in
 * whether a prior cookie is sent. Explicit login sends credentials over the SSL base URL, implicit
 * login sends none over the plain base URL, and renewal sends the stored cookie over SSL.
 * getWassupInfo does the request and parsing, and getCoosesDate reads the cookie's expiry from its
 * hex-encoded content so that WassupInfo.isValid can check it. Failures never throw; they show up
 * as a status code of -1.
 */
package fr.fenroren.cineday.wassup;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import fr.fenroren.cineday.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WassupManager {
    public static final String TAG = "WASSUP";

    private Context mContext;

    public WassupManager(Context context) {
        mContext = context;
    }

    /**
     * Try to authenticate user using explicite and long term cookie mechanism.
     *
     * @return WassupInfo containing identity and authentication informations.
     */
    public WassupInfo authenticateExplicite(String login, String password, boolean LongTermCookie) {
        WassupInfo foundWassupInfo = null;
        // Credentials are added only when both are non-empty, so a null or empty login or password
        // gives a credential-less request over SSL.
        Uri authenticationUri = getUserInfoUri(login, password, LongTermCookie, true);
        foundWassupInfo = getWassupInfo(authenticationUri.toString(), null);

        return foundWassupInfo;
    }

    /**
     * Try to authenticate user using implicite and long term cookie mechanism.
     *
     * @return WassupInfo containing user information.
     */
    public WassupInfo authenticateImplicite() {
        WassupInfo baseWassupInfo = null;
        // Sends no credentials and no cookie, always asks for a long-term cookie, and uses the
        // non-SSL base URL.
        Uri authenticationUri = getUserInfoUri(null, null, true, false);
        baseWassupInfo = getWassupInfo(authenticationUri.toString(), null);

        return baseWassupInfo;
    }

    /**
     * Try to regenerate cookie using the cookie contained in the identity.
     *
     * @param identity user identity
     * @return WassupInfo containing new cookie information.
     */
    public WassupInfo authenticateWithIdentity(WassupInfo identity) {
        // A null identity skips the request and returns this empty object, whose status code is 0
        // and which fails isValid.
        WassupInfo baseWassupInfo = new WassupInfo();

        if (null != identity) {
            Uri authenticationUri = getUserInfoUri(null, null, true, true);
            baseWassupInfo = getWassupInfo(authenticationUri.toString(), identity.getCookieValue());
        }

        return baseWassupInfo;
    }


    protected Uri getUserInfoUri(String login, String password, boolean LongTermCookie, boolean ssl) {

        // The base URL comes from Config, taking the SSL one when ssl is true. The path and the
        // fixed query parameters are appended after it, so both bases share the same layout.
        Uri.Builder builder = Uri.parse(ssl ?
                Config.getWassupSslUrl() : Config.getWassupUrl()).buildUpon();
        builder.appendEncodedPath("WT/userinfo/");

        builder.appendQueryParameter("serv", "ID-CIN");
        // The keys asked for here are the names that getWassupInfo matches. Any returned key not
        // matched there is ignored.
        builder.appendQueryParameter("info",
                "ufn,uln,uit,uid,uip,ulo,msisdn,dsn,mco,lang,cooses,uidpm,ucs,spr,usc,wct,wvd,uem,wrt,aol,tag,pulo,ispr,ise2,sau,lulo");
        builder.appendQueryParameter("wt-mco", "MCO=OFR");

        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            builder.appendQueryParameter("wt-email", login);
            builder.appendQueryParameter("wt-pwd", password);
        }

        // wt-cvt=4 is sent only when a long-term cookie is asked for; otherwise the parameter is
        // absent.
        if (LongTermCookie) {
            builder.appendQueryParameter("wt-cvt", "4");
        }

        return builder.build();
    }

    public WassupInfo getWassupInfo(String uri, String cookie) {

        WassupInfo wi = new WassupInfo();
        try {
            HttpClient httpClient;
            // Below API 14 a DeuttaiHttpClient built with the context is used instead of
            // DefaultHttpClient. Both get the same 10-second timeouts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                httpClient = new DeuttaiHttpClient(mContext, getHttpParameters());
            } else {
                httpClient = new DefaultHttpClient(getHttpParameters());
            }

            HttpGet httpGet = new HttpGet(uri);

            String value;
            // The header always carries the wassup name. A cookie of abc gives wassup=abc; while
            // no cookie gives just wassup=.
            value = "wassup="
                    + (cookie == null ? "" : cookie + "; ");


            httpGet.setHeader("Cookie", value);

            HttpResponse httpResponse = httpClient.execute(httpGet);

            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // The status is recorded before parsing, so a non-200 reply returns an object with
                // that code and no identity fields.
                wi.setStatusCode(statusCode);

                if (statusCode == 200) {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(httpResponse.getEntity().getContent());

                    Element racine = dom.getDocumentElement();


                    // Every ident element anywhere under the root is read as a name/value pair. If
                    // a name repeats, the later value wins because each setter overwrites.
                    NodeList niveaux = racine.getElementsByTagName("ident");

                    for (int i = 0; i < niveaux.getLength(); i++) {
                        Node item = niveaux.item(i);
                        NamedNodeMap attribs = item.getAttributes();
                        // A missing name or value attribute throws here. The catch below turns
                        // that into status -1 and keeps the fields already set.
                        String cle = attribs.getNamedItem("name").getNodeValue();
                        String val = attribs.getNamedItem("value").getNodeValue();
                        // UNAVAILABLE is stored as an empty string, which also keeps such uit and
                        // cooses values from being parsed below.
                        if (val.equals("UNAVAILABLE")) {
                            val = "";
                        }

                        if (cle.equalsIgnoreCase("ufn")) {
                            wi.setFirstName(val);
                        } else if (cle.equalsIgnoreCase("uln")) {
                            wi.setLastName(val);
                        } else if (cle.equalsIgnoreCase("uit") && !TextUtils.isEmpty(val)) {
                            // A non-numeric uit throws NumberFormatException, which ends parsing
                            // with status -1.
                            wi.setUserIdentityType(Integer.parseInt(val));
                        } else if (cle.equalsIgnoreCase("uid")) {
                            wi.setUserId(val);
                        } else if (cle.equalsIgnoreCase("uip")) {
                            wi.setUserHierarchicalLevel(val);
                        } else if (cle.equalsIgnoreCase("ulo")) {
                            wi.setEmail(val);
                        } else if (cle.equalsIgnoreCase("msisdn")) {
                            wi.setMsisdn(val);
                        } else if (cle.equalsIgnoreCase("dsn")) {
                            wi.setDisplayName(val);
                        } else if (cle.equalsIgnoreCase("mco")) {
                            wi.setMco(val);
                        } else if (cle.equalsIgnoreCase("lang")) {
                            wi.setUserLanguage(val);
                        } else if (cle.equalsIgnoreCase("cooses") && !TextUtils.isEmpty(val)) {
                            wi.setCookieValue(val);
                            // The expiry is taken from the cookie's own content and is -1 if it
                            // cannot be found or parsed.
                            long exprDate = getCoosesDate(val);// cookie expiration date
                            wi.setCookieDate(exprDate);
                        }
                    }//end for
                }
            } else {
                wi.setStatusCode(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            wi.setStatusCode(-1);
        }

        return wi;

    }

    /**
     * Both the connect timeout and the read timeout are 10000 ms.
     */
    private static HttpParams getHttpParameters() {
        // Set the timeout in milliseconds until a connection is established.
        HttpParams httpParameters = new BasicHttpParams();
        final int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // in milliseconds which is the timeout for waiting for data.
        final int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }


    /**
     * Decodes each pair of hex digits into one char; for example, 41 gives 65 and so 'A'. The loop
     * bound skips an odd trailing digit. On an invalid pair the exception is caught and the
     * characters decoded so far are returned.
     */
    private String convertHexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        try {
            for (int i = 0; i < hex.length() - 1; i += 2) {
                //grab the hex in pairs
                String output = hex.substring(i, (i + 2));
                //convert hex to decimal
                int decimal = Integer.parseInt(output, 16);
                //convert the decimal to character
                sb.append((char) decimal);
                temp.append(decimal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Hex-decodes the cookie and finds the first X_WASSUP_VALID_DATE= followed by digits. Those
     * digits are parsed as yyyyMMddHHmmss in GMT into epoch milliseconds. Returns -1 when there is
     * no match or the digits do not parse.
     */
    private long getCoosesDate(String val) {
        long res = -1;

        try {

            String resUConvert = convertHexToString(val);

            Pattern pattern = Pattern.compile("X_WASSUP_VALID_DATE=(\\d+)");
            Matcher matcher = pattern.matcher(resUConvert);

            boolean matchFound = matcher.find();
            if (matchFound && matcher.groupCount() > 0) {
                String dateCookie = matcher.group(1);

                if (!TextUtils.isEmpty(dateCookie)) {
                    SimpleDateFormat simpDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    simpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date expDate = simpDateFormat.parse(dateCookie);
                    res = expDate.getTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
