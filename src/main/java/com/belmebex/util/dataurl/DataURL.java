/*
 * Sends one HTTP/1.0 GET or POST over a raw socket, either straight to the URL's host or through a
 * proxy, and returns the body as a string. The proxy address, port and credentials come from the
 * last line of a caret-separated settings file or, failing that, from the http.proxyHost and
 * http.proxyPort system properties. The expected call order is construction, an optional
 * setDisplayInterface, executeURL, then GetValues or readValuesAndKeepAlive. executeURL answers a
 * 407 by retrying with Basic or NTLM proxy credentials, asking the display interface for them when
 * none are known. The socket streams, the reader br and the parsed response fields are shared
 * state that each request overwrites.
 */
package com.belmebex.util.dataurl;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public class DataURL
{

    /**
     * Set only by connect and cleared by disconnect; the stream and socket getters return null
     * while it is false.
     */
    private boolean connected = false;
    private String URLToFire;
    private String paramString;
    private URL url = null;
    public Socket urlConnect = null;
    public OutputStream os = null;
    public InputStream is = null;
    /**
     * Wraps is once the status line is read; the body must be read from this reader, not from is,
     * because the reader may already have buffered part of the body.
     */
    public BufferedReader br = null;
    /**
     * Selects proxy-form request lines and the proxy socket; it is also switched on after a
     * successful request whose response carries a Via header.
     */
    public boolean useProxy = false;
    public String errMsg = null;
    private String usr = null;
    private String pwd = null;
    private String host = null;
    private String domain = null;
    private InetAddress proxyServer = null;
    private int proxyPort = 80;
    private int timeOut = 60000;
    private String HTTPVersion;
    private DataURLDisplayInterface dispInterface = null;
    public int responseCode = 0;
    public String responseMessage = null;
    /**
     * Maps header names in lower case to the text after the colon and one space; a repeated header
     * keeps only its last value.
     */
    public Hashtable responseHeaders;
    /**
     * Once set, it is sent as Proxy-Authorization on every later proxied request of this instance,
     * including each step of the NTLM handshake.
     */
    public String proxyAuthorizationHeader = null;
    /**
     * Static, so it affects every instance: when true, neither the settings file nor
     * http.proxyHost selects a proxy.
     */
    public static boolean byPassProxy = false;
    private static final int LM_COMPATIBILITY = 2;
    // the folder where ProxyPreferences saves ProxySettings.bin
    public String broadcastFilePath = "C:\\TradeAnywhere" + File.separator + "Temp";
    /**
     * Separator placed between broadcastFilePath and the settings file name.
     */
    String fileSeparator = System.getProperty("file.separator");

    public DataURL(String MainURL, String params, String user, String password, String domain)
        throws Exception
    {
        initDataURL(MainURL, params, user, password, domain);
    }

    /**
     * Takes only the user, password and domain from proxySettings; the proxy host and port still
     * come from the file or the system properties.
     */
    public DataURL(String MainURL, String params, ProxySettings proxySettings)
        throws Exception
    {
        initDataURL(MainURL, params, proxySettings.getUserID(), proxySettings.getPassword(), proxySettings.getDomain());
    }

    public DataURL(String MainURL, String params)
        throws Exception
    {
        initDataURL(MainURL, params, null, null, null);
    }

    /**
     * Parses the URL, records the local host name, then looks for a proxy; values read from the
     * settings file replace the user, password and domain given here, and the file's domain is
     * kept without upper-casing.
     */
    private void initDataURL(String MainURL, String params, String user, String password, String domain)
        throws Exception
    {
        URLToFire = MainURL;
        url = new URL(URLToFire);
        paramString = params;
        usr = user;
        pwd = password;
        // Upper-cased local host name; if the lookup fails, construction fails.
        host = InetAddress.getLocalHost().getHostName().toUpperCase();
        if(domain != null)
        {
            this.domain = domain.toUpperCase();
        }
        String dataString = null;
        String openFileName = (new StringBuilder(String.valueOf(broadcastFilePath))).append(fileSeparator).append("ProxySettings.bin").toString();
        File tempfile = new File(openFileName);
        RandomAccessFile templateFile = null;
        try
        {
            // Only the file's last line is kept, since each read overwrites dataString.
            if(tempfile.exists())
            {
                templateFile = new RandomAccessFile(openFileName, "rw");
                String line;
                while((line = templateFile.readLine()) != null) 
                {
                    dataString = line;
                }
                templateFile.close();
            }
            // Last line of the settings file: server^port^domain^auth^user^password^
            if(!byPassProxy && dataString != null && dataString.trim().length() > 0)
            {
                String auth = null;
                // Each step takes the text before the next caret and then cuts dataString past it;
                // for px^8080^DOM^true^u^p^ this yields host px, port 8080, domain DOM, auth true,
                // user u and password p.
                if(dataString.indexOf("^") != -1)
                {
                    String temp;
                    temp = dataString.substring(0, dataString.indexOf("^"));
                    if(temp != null && temp.trim().length() > 0)
                    {
                        proxyServer = InetAddress.getByName(temp);
                    }
                }
                String temp = dataString = dataString.substring(dataString.indexOf("^") + 1);
                if(temp.indexOf("^") != -1)
                {
                    temp = dataString.substring(0, temp.indexOf("^"));
                    proxyPort = Integer.parseInt(temp);
                }
                temp = dataString = dataString.substring(dataString.indexOf("^") + 1);
                if(temp.indexOf("^") != -1)
                {
                    this.domain = temp = dataString.substring(0, temp.indexOf("^"));
                }
                temp = dataString = dataString.substring(dataString.indexOf("^") + 1);
                if(temp.indexOf("^") != -1)
                {
                    auth = temp = dataString.substring(0, temp.indexOf("^"));
                }
                // User and password are read only when the auth field is true; otherwise the
                // constructor's values remain.
                if(auth != null && auth.trim().equalsIgnoreCase("true"))
                {
                    temp = dataString = dataString.substring(dataString.indexOf("^") + 1);
                    if(temp.indexOf("^") != -1)
                    {
                        usr = temp = dataString.substring(0, temp.indexOf("^"));
                    }
                    // Blank fields become null so that executeURL treats the credentials as
                    // missing.
                    if(usr != null && usr.trim().length() <= 0)
                    {
                        usr = null;
                    }
                    temp = dataString = dataString.substring(dataString.indexOf("^") + 1);
                    if(temp.indexOf("^") != -1)
                    {
                        pwd = temp = dataString.substring(0, temp.indexOf("^"));
                    }
                    if(pwd != null && pwd.trim().length() <= 0)
                    {
                        pwd = null;
                    }
                }
            }
        }
        catch(Exception e) { }
        // Reached even if parsing stopped part way, because the catch above ignores every
        // exception; any proxy host resolved before that point still enables the proxy.
        if(proxyServer != null)
        {
            useProxy = true;
        } else
        {
            try
            {
                String tmp;
                // The system properties are consulted only when the file gave no proxy host;
                // http.proxyPort is applied even when no proxy host is set.
                if((tmp = System.getProperty("http.proxyHost", null)) != null && !byPassProxy && tmp.trim().length() > 0)
                {
                    useProxy = true;
                    proxyServer = InetAddress.getByName(tmp);
                }
                if((tmp = System.getProperty("http.proxyPort", null)) != null)
                {
                    proxyPort = Integer.parseInt(tmp);
                }
            }
            catch(Exception e) { }
        }
    }

    public void setDisplayInterface(DataURLDisplayInterface displayInterface)
    {
        dispInterface = displayInterface;
    }
    public boolean isConnected(){ return connected;}

    /**
     * Applied as the socket read timeout at the next connect, so it does not change a socket that
     * is already open.
     */
    public void setTimeOut(int timeInMillis)
    {
        timeOut = timeInMillis;
    }

    public InputStream getInputStream()
    {
        if(!connected)
        {
            return null;
        } else
        {
            return is;
        }
    }

    public OutputStream getOutputStream()
    {
        if(!connected)
        {
            return null;
        } else
        {
            return os;
        }
    }

    public Socket getSocket()
    {
        if(!connected)
        {
            return null;
        } else
        {
            return urlConnect;
        }
    }

    /**
     * Opens a socket to the proxy or to the URL's host, defaulting to port 80 when the URL names
     * none; a second call while connected does nothing.
     */
    public void connect()
        throws Exception
    {
        if(connected)
        {
            return;
        }
        if(!useProxy)
        {
            urlConnect = new Socket(InetAddress.getByName(url.getHost()), url.getPort() != -1 ? url.getPort() : 80);
        } else
        {
            urlConnect = new Socket(proxyServer, proxyPort);
        }
        // Every later read on is or br fails with a timeout exception after this many milliseconds
        // without data.
        urlConnect.setSoTimeout(timeOut);
        is = urlConnect.getInputStream();
        os = urlConnect.getOutputStream();
        connected = true;
    }

    /**
     * Builds the whole request, headers and body, as one string whose lines end in a bare newline;
     * a non-null paramString turns the request into a form POST.
     */
    private String makeHTTPRequestString()
    {
        String HTTPrequest = null;
        if(useProxy)
        {
            String uri = URLToFire;
            String file = url.getFile();
            if(file.length() == 0)
            {
                uri = (new StringBuilder(String.valueOf(uri))).append("/").toString();
            }
            HTTPrequest = (new StringBuilder(String.valueOf(paramString != null ? "POST " : "GET "))).append(uri).append(" ").append("HTTP/1.0\n").toString();
        } else
        {
            // Direct requests send only the path and query, or / when there is none.
            HTTPrequest = (new StringBuilder(String.valueOf(paramString != null ? "POST " : "GET "))).append(url.getFile().length() <= 0 ? "/" : url.getFile()).append(" ").append("HTTP/1.0\n").toString();
        }
        HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Host: ").append(url.getHost()).append(url.getPort() == -1 ? "" : (new StringBuilder(":")).append(url.getPort()).toString()).append("\n").toString();
        HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Accept: */*\n").toString();
        HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Accept-Language: us-en\n").toString();
        HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("User-Agent: Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 4.0)\n").toString();
        if(!useProxy)
        {
            HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Connection: close\n").toString();
        }
        // Asks the proxy to keep the connection open, which the NTLM exchange relies on because
        // its final message reuses that connection.
        if(useProxy)
        {
            HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Proxy-Connection: Keep-Alive\n").toString();
            if(proxyAuthorizationHeader != null)
            {
                HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Proxy-Authorization: ").append(proxyAuthorizationHeader).append("\n").toString();
            }
        }
        if(paramString != null)
        {
            HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Content-Type: application/x-www-form-urlencoded\n").toString();
            // Content-Length counts the characters of paramString; the body follows the blank line
            // that ends the headers.
            HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("Content-Length: ").append(paramString.length()).append("\n").toString();
        }
        HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append("\n").toString();
        if(paramString != null)
        {
            HTTPrequest = (new StringBuilder(String.valueOf(HTTPrequest))).append(paramString).append("\n").toString();
        }
        return HTTPrequest;
    }

    /**
     * Reads the status line and headers. For HTTP/1.0 407 Proxy Authentication Required it sets
     * HTTPVersion to HTTP/1.0, responseCode to 407 and responseMessage to the rest of the line;
     * headers are read up to the first empty line or the end of the stream.
     */
    private void getHTTPHeaderResponse()
        throws Exception
    {
        // Replaced first so that no header from a previous response survives, even when there is
        // no stream.
        responseHeaders = new Hashtable();
        if(is == null)
        {
            return;
        }
        br = new BufferedReader(new InputStreamReader(is));
        String line = br.readLine();
        int i;
        if((i = line.indexOf(' ')) == -1)
        {
            throw new Exception("Invalid response.");
        }
        HTTPVersion = line.substring(0, i);
        line = line.substring(i + 1);
        if((i = line.indexOf(' ')) == -1)
        {
            throw new Exception("Invalid response.");
        }
        responseCode = Integer.parseInt(line.substring(0, i));
        responseMessage = line.substring(i + 1);
        while((line = br.readLine()) != null && line.length() > 0) 
        {
            // Lines without a colon are skipped; the value starts two characters past the colon,
            // assuming one space follows it.
            if((i = line.indexOf(":")) != -1)
            {
                String key = line.substring(0, i);
                String value = line.substring(i + 2);
                responseHeaders.put(key.toLowerCase(), value);
            }
        }
    }

    /**
     * Runs the three-message NTLM exchange: it sends a Type 1 message on a fresh connection,
     * decodes the proxy's Type 2 challenge from the 407 reply, and answers with a Type 3 message
     * built from pwd, domain and usr. It returns true only when the final reply is not 407.
     */
    private boolean doNTLMAuthentication()
    {
        if(dispInterface != null)
        {
            dispInterface.statusMessage("Authenticating with the strong proxy...");
        }
        try
        {
            Type1Message type1 = new Type1Message();
            proxyAuthorizationHeader = (new StringBuilder("NTLM ")).append(Base64.encode(type1.toByteArray())).toString();
            // A fresh connection is opened because the first 407 reply was already read on the old
            // one.
            disconnect();
            connect();
            openConnection();
        }
        catch(Exception e)
        {
            disconnect();
            if(dispInterface != null)
            {
                dispInterface.statusMessage(e.getLocalizedMessage());
            }
            return false;
        }
        if(responseCode == 407)
        {
            String proxyChallenge;
            if((proxyChallenge = (String)responseHeaders.get("proxy-authenticate")) == null)
            {
                if(dispInterface != null)
                {
                    dispInterface.statusMessage("Didn't get the proxy challenge.");
                }
                return false;
            }
            try
            {
                // Drops the scheme word, leaving the base64 challenge.
                proxyChallenge = proxyChallenge.substring(proxyChallenge.indexOf(" ") + 1).trim();
                Type2Message type2 = new Type2Message(Base64.decode(proxyChallenge));
                Type3Message type3 = new Type3Message(type2, pwd, domain, usr, Type3Message.getDefaultWorkstation());
                proxyAuthorizationHeader = (new StringBuilder("NTLM ")).append(Base64.encode(type3.toByteArray())).toString();
                // Sent without reconnecting, because the Type 3 message must travel on the same
                // connection as the challenge it answers.
                openConnection();
            }
            catch(Exception e)
            {
                disconnect();
                if(dispInterface != null)
                {
                    dispInterface.statusMessage(e.getLocalizedMessage());
                }
                return false;
            }
            if(responseCode == 407)
            {
                if(dispInterface != null)
                {
                    // The user is cleared only when a display interface exists.
                    usr = null;
                    dispInterface.errorMessage("Invalid Proxy UserId or Password Supplied.");
                }
                return false;
            }
            if(dispInterface != null)
            {
                dispInterface.statusMessage("Authenticated with strong proxy.");
            }
            return true;
        }
        // Any reply to the Type 1 message other than 407 ends the attempt with false, whatever its
        // code.
        if(dispInterface != null)
        {
            dispInterface.statusMessage("Unable to deal with NTLM Proxy Authentication.");
        }
        return false;
    }

    /**
     * Always returns false; the display interface, if there is one, is told that the scheme is
     * unsupported.
     */
    private boolean doDigestAuthentication()
    {
        if(dispInterface != null)
        {
            dispInterface.statusMessage("Digest Authentication not supported");
        }
        return false;
    }

    /**
     * Writes the request and parses the reply headers, leaving the body unread in br; connect must
     * run first, or os is null.
     */
    private void openConnection()
        throws Exception
    {
        os.write(makeHTTPRequestString().getBytes());
        os.flush();
        getHTTPHeaderResponse();
    }

    /**
     * Returns true when the final reply is 200, leaving the body ready for GetValues or
     * readValuesAndKeepAlive. On a 407 it takes the scheme from Proxy-Authenticate, gets any
     * missing credentials from the display interface and retries; errors go into errMsg and to the
     * display interface.
     */
    public boolean executeURL()
    {
        if(URLToFire == null)
        {
            return false;
        }
        try
        {
            connect();
            openConnection();
            if(responseCode == 407)
            {
                String proxyChallenge;
                if((proxyChallenge = (String)responseHeaders.get("proxy-authenticate")) == null)
                {
                    if(dispInterface != null)
                    {
                        dispInterface.statusMessage("Even though there is a proxy we haven't got the authentication scheme used by proxy.");
                    }
                    return false;
                }
                // A missing user, password or domain triggers a prompt; without a display
                // interface the connection is closed and false is returned.
                if(usr == null || pwd == null || domain == null)
                {
                    if(dispInterface == null)
                    {
                        disconnect();
                        errMsg = "No proxy data provided .. aborting connect";
                        return false;
                    }
                    dispInterface.statusMessage("Proxy detected");
                    ProxySettings settings = new ProxySettings();
                    if(!dispInterface.getProxyData(settings))
                    {
                        dispInterface.statusMessage("No proxy data provided.");
                        // Caught below, which disconnects and reports the message.
                        throw new Exception("No proxy data provided. Aborting connection");
                    }
                    usr = settings.getUserID();
                    pwd = settings.getPassword();
                    domain = settings.getDomain();
                }
                proxyChallenge = proxyChallenge.trim();
                String method;
                // Splits the header into scheme and remainder; a header with no space is taken as
                // the scheme alone.
                int index = proxyChallenge.indexOf(" ");
                if(index != -1)
                {
                    method = proxyChallenge.substring(0, index);
                    proxyChallenge = proxyChallenge.substring(index + 1);
                } else
                {
                    method = proxyChallenge;
                }
                if(method.equalsIgnoreCase("basic") || method.equalsIgnoreCase("negotiate"))
                {
                    if(dispInterface != null)
                    {
                        dispInterface.statusMessage("Authenticating with basic proxy...");
                    }
                    String challengeResponse;
                    if(domain != null && domain.length() > 0)
                    {
                        challengeResponse = (new StringBuilder(String.valueOf(domain))).append("\\").append(usr).append(":").append(pwd).toString();
                    } else
                    {
                        challengeResponse = (new StringBuilder(String.valueOf(usr))).append(":").append(pwd).toString();
                    }
                    challengeResponse = Base64.encode(challengeResponse.getBytes());
                    proxyAuthorizationHeader = (new StringBuilder("Basic ")).append(challengeResponse).toString();
                    // Reconnects because the 407 reply ended the previous exchange.
                    disconnect();
                    connect();
                    openConnection();
                    // A repeated 407 is reported here and then fails the 200 check below, so false
                    // is returned.
                    if(responseCode != 407)
                    {
                        if(dispInterface != null)
                        {
                            dispInterface.statusMessage("Authenticated with basic proxy.");
                        }
                    } else
                    if(dispInterface != null)
                    {
                        dispInterface.errorMessage("Invalid Proxy UserID / Password supplied.");
                    }
                } else
                if(method.equalsIgnoreCase("ntlm"))
                {
                    // NTLM and Digest results are returned directly, skipping both the 200 check
                    // and the Via check.
                    return doNTLMAuthentication();
                } else
                if(method.equalsIgnoreCase("digest"))
                {
                    return doDigestAuthentication();
                } else
                {
                    return false;
                }
            }
            if(responseCode != 200)
            {
                errMsg = (new StringBuilder("The server returned an error [")).append(responseCode).append("] ").append(responseMessage).toString();
                if(dispInterface != null)
                {
                    dispInterface.errorMessage(errMsg);
                }
                return false;
            }
        }
        catch(Exception e)
        {
            disconnect();
            errMsg = e.getLocalizedMessage();
            if(dispInterface != null)
            {
                dispInterface.errorMessage(errMsg);
            }
            return false;
        }
        // A Via header shows that the response passed through a proxy, so later requests are built
        // in proxy form.
        if(responseHeaders.get("via") != null)
        {
            useProxy = true;
        }
        return true;
    }

    /**
     * Reverses a base64-wrapped gzip body when the response has a custom-compression header
     * holding the uncompressed length; with no header, a negative length or any decoding error,
     * the input is returned unchanged.
     */
    private String uncompressData(String data)
    {
        byte buffer[] = (byte[])null;
        String tmp;
        if((tmp = (String)responseHeaders.get("custom-compression")) == null)
        {
            return data;
        }
        int lengthOfBuffer;
        try
        {
            lengthOfBuffer = Integer.parseInt(tmp);
            if(lengthOfBuffer < 0)
            {
                return data;
            }
            buffer = Base64.decode(data);
            ByteArrayInputStream is = new ByteArrayInputStream(buffer);
            GZIPInputStream zis = new GZIPInputStream(is);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte chunk[] = new byte[4096];
            int n;
            // Reads at most the announced number of bytes: for a length of 10000 the chunks are
            // 4096, 4096 and 1808 bytes, unless the stream ends earlier.
            for(int r = 0; r < lengthOfBuffer; r += n)
            {
                n = zis.read(chunk, 0, Math.min(chunk.length, lengthOfBuffer - r));
                if(n <= 0)
                {
                    break;
                }
                out.write(chunk, 0, n);
            }

            zis.close();
            buffer = out.toByteArray();
        }
        catch(Exception e)
        {
            return data;
        }
        // The bytes are turned into text with the platform default charset.
        return new String(buffer, 0, buffer.length);
    }

    /**
     * Reads the body through br, which may already hold body data buffered along with the headers,
     * and returns it uncompressed when needed. Without urlConnect it sets errMsg and returns null.
     */
    private String readValues(boolean keepAlive)
        throws Exception
    {
        String tmp = "";
        String tmp1 = "";
        int i = 0;
        long lengthRead = 0L;
        if(urlConnect == null)
        {
            errMsg = "GetValue: Not initialized";
            return null;
        }
        try
        {
            char buffer[] = new char[10240];
            tmp = (String)responseHeaders.get("content-length");
            long contentLength;
            if(tmp == null)
            {
                // With no Content-Length the loop reads until the end of the stream.
                contentLength = 0x7fffffffffffffffL;
            } else
            {
                contentLength = Long.parseLong(tmp);
            }
            // Content-Length is compared against characters read, not bytes.
            for(tmp = ""; lengthRead < contentLength; lengthRead += i)
            {
                if((i = br.read(buffer, 0, buffer.length)) <= 0)
                {
                    break;
                }
                // A chunk that starts with a NUL character ends the body.
                if(buffer[0] == 0)
                {
                    break;
                }
                tmp1 = new String(buffer, 0, i);
                tmp = (new StringBuilder(String.valueOf(tmp))).append(tmp1).toString();
                // A kept-alive connection through a proxy without a content length reads a single
                // chunk, so that the stream that follows is left to the caller
                if(keepAlive && useProxy && contentLength == 0x7fffffffffffffffL)
                {
                    break;
                }
            }

        }
        catch(Exception e)
        {
            // Closes the connection and rethrows with the message prefixed by GetValue:.
            disconnect();
            errMsg = (new StringBuilder("GetValue: ")).append(e.getLocalizedMessage()).toString();
            throw new Exception(errMsg);
        }
        tmp = uncompressData(tmp);
        return tmp;
    }

    /**
     * Reads the whole body, then closes the connection.
     */
    public String GetValues()
        throws Exception
    {
        String tmp = readValues(false);
        disconnect();
        return tmp;
    }

    /**
     * Reads the body but leaves the connection open for further use.
     */
    public String readValuesAndKeepAlive()
        throws Exception
    {
        return readValues(true);
    }

    /**
     * Closes the streams and the reader; closing a socket stream also closes the socket. Close
     * errors are ignored, yet connected always becomes false, so that connect opens a new socket
     * next time.
     */
    public void disconnect()
    {
        try
        {
            if(is != null)
            {
                is.close();
                is = null;
            }
            if(os != null)
            {
                os.close();
                os = null;
            }
            if(br != null)
            {
                br.close();
                br = null;
            }
        }
        catch(Exception e) { }
        connected = false;
    }
}
