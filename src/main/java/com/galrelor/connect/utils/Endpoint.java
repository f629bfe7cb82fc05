package com.galrelor.connect.utils;

/**
 * The servers of the Connect platform (OAuth, Connect REST, API, POS, payments). Their hosts are not known here:
 * each base URL is the value of the system property {@value #BASE_URL_PROPERTY} (e.g. http://127.0.0.1:8080),
 * read whenever a URL is built, followed by the path of its service.
 */
public enum Endpoint {
    PRODUCTION,
    DEVELOPMENT;

    public static final String BASE_URL_PROPERTY = "fma.connect.url";

    public final BaseUrl auth = new BaseUrl("auth/");
    public final BaseUrl connectServer = new BaseUrl("connectserver/");
    public final BaseUrl api = new BaseUrl("api/");
    public final BaseUrl connect = new BaseUrl("connect/");
    public final BaseUrl payment = new BaseUrl("payment/");
    /** Basic credential of the app at the OAuth service (a placeholder, like the built-in users' passwords). */
    public final String baseHeader = "WU9VUl9DTElFTlRfSUQ6WU9VUl9DTElFTlRfU0VDUkVU";

    /**
     * A base URL, as text wherever it is concatenated or formatted.
     */
    public static final class BaseUrl {
        private final String path;

        BaseUrl(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return System.getProperty(BASE_URL_PROPERTY, "") + "/" + path;
        }
    }
}
