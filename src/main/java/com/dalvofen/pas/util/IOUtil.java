/*
 * Converts a URL to a URI and turns the checked URISyntaxException into an unchecked
 * SystemException, so callers need no try block.
 */
package com.dalvofen.pas.util;

import com.dalvofen.pas.SystemException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class IOUtil {
    
    public static URI URLToURI(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new SystemException(e);
        }
    }
    
}
