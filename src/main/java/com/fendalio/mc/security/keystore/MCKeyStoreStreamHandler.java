package com.fendalio.mc.security.keystore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.net.www.protocol.file.FileURLConnection;

/**
 * Obtains InputStream/OutputStream wrappers for KeyStore 'input' and 'output' streams. Examples of 'URLs'
 * are "file:///usr/local/mydata/testFile.txt", "http://localhost/index.html", "file:///tmp/lockbox.lso"
 * <p>
 * Use this handler to replace:
 * <pre>
 *     new java.net.URL(stringURL).openConnection();
 * </pre>
 */
public class MCKeyStoreStreamHandler  {

    private static Logger logger = Logger.getLogger(MCKeyStoreStreamHandler.class.getName());

    /**
     * Flags for getStream's isOutput argument: OUTPUT asks for a write stream, INPUT for a read
     * stream.
     */
    private static final boolean OUTPUT = true;
    private static final boolean INPUT = false;

    /**
     * Returns InputStream for specified URL.
     * <br>
     * @param stringURL The location of the KeyStore file.
     * @return The {@link InputStream} instance associated with the location, or null on error.
     *
     */
    public static InputStream getInputStream(String stringURL) {
        InputStream is = null;
        URLConnection conn = getURLConnection(stringURL);
        if(conn != null) {
            is = (InputStream) getStream(conn, INPUT);
        }
        return is;
    }

    /**
     * Returns OutputStream for specified URL.
     * <br>
     * @param stringURL The location of the KeyStore file.
     * @return The {@link OutputStream} instance associated with the location, or null on error.
     *
     */
    public static OutputStream getOutputStream(String stringURL) {
        // Null comes back when the URL string is empty, malformed or cannot be opened, or when the
        // stream cannot be created, so callers must check before writing.
        OutputStream os = null;
        URLConnection conn = getURLConnection(stringURL);
        if(conn != null) {
            os = (OutputStream) getStream(conn, OUTPUT);
        }
        return os;
    }

    /**
     * Produces a URLConnection object for the specified URL.
     *
     * @param stringURL
     * @return a new URLConnection object for the corresponding URL.
     * @see URLConnection
     *
     */
    public static synchronized URLConnection getURLConnection(String stringURL) {
        // Every failure in this method is logged and returned as null rather than thrown.
        if (stringURL == null || stringURL.length() == 0) {
            logger.severe("ERROR: URL string can not be null or empty.");
            return null;
        }

        URL url = null;
        URLConnection conn = null;

        try {
            url = new URL(stringURL);
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }

        // A malformed URL leaves url null, so no connection is attempted.
        if (url != null) {
            try {
                conn = url.openConnection();
            } catch (IOException e) {
                logger.severe("ERROR: Can not open connection: " + stringURL);
            }
        }

        return conn;
    }

    /**
     * Returns an OutputStream or an InputStream, depending on isOutput, typed as Object for the
     * caller to cast. Any failure is logged and gives null.
     */
    private static synchronized Object getStream(URLConnection conn, boolean isOutput) {
        if (conn == null) {
            logger.severe("ERROR: URLConnection can not be null.");
            return null;
        }

        Object stream = null;

        try {
            if(isOutput) {
                // setDoOutput must come before the connection is made; an already connected
                // URLConnection throws IllegalStateException, which is caught below.
                conn.setDoOutput(true);
                if(conn instanceof FileURLConnection) {
                    // File URL connections do not support output; write to the file directly.
                    // Its permission names the file with the URL's path decoded, as the input
                    // stream opens it.
                    String fileName = conn.getPermission().getName();
                    stream = new FileOutputStream(fileName);
                } else {
                    stream = conn.getOutputStream();
                }
            } else {
                conn.setDoInput(true);
                stream = conn.getInputStream();
            }

        } catch (IllegalStateException e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        } catch (UnknownServiceException e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }

        return stream;
    }
}
