/*
 * Field mirror of an HTTP request: content, method, headers, a properties map, version and target
 * URI.
 */
package com.galrelor.domain.pos;

import java.util.Map;

public class HttpRequestMessage {
    public HttpContent Content;
    public HttpMethod Method;
    public Object[] Headers;
    public Map<String, Object> Properties;
    public Version Version;
    public String RequestUri;
}
