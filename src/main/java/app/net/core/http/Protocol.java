/*
 * Names the HTTP versions by their status-line text; toString returns that text, and answers use
 * DEFAULT.
 */
package app.net.core.http;

public enum Protocol {
    HTTP_1_0("HTTP/1.0"), HTTP_1_1("HTTP/1.1");

    public static final Protocol DEFAULT = HTTP_1_1;

    private final String name;

    Protocol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
