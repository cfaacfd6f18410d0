/*
 * Lists the three HTTP verbs a request can use, each carrying its wire name.
 */
package abbi.io.abbisdk;

public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT");

    public final String method;

    private HttpMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }
}
