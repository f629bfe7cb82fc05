/*
 * Field mirror of an HTTP response; the boxed status fields can be null, and the originating
 * request is embedded.
 */
package com.galrelor.domain.pos;

public class HttpResponseMessage {
    public HttpContent Content;
    public Boolean IsSuccessStatusCode;
    public Integer HttpStatusCode;
    public Version Version;
    public Object[]  Headers;
    public HttpRequestMessage RequestMessage;
    public String  ReasonPhrase;
}
