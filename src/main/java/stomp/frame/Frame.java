/*
 * Holds one STOMP frame: a command, an optional header list and an optional text body.
 * Constructors that omit headers or body leave them null, so callers must check before iterating;
 * findHeader does this and returns the first exact name match, or null. The two-string constructor
 * builds a SEND frame with a single destination header.
 */
package stomp.frame;

import java.util.ArrayList;
import java.util.List;

public class Frame {

    private StompCommand command;
    private List<Header> headers;
    private String body;

    public Frame(StompCommand command) {
        this(command, null, null);
    }

    public Frame(StompCommand command, List<Header> headers) {
        this(command, headers, null);
    }

    public Frame(StompCommand command, List<Header> headers, String body) {
        this.command = command;
        this.headers = headers;
        this.body = body;
    }

    public Frame(String destination, String bodyLine) {
        command = StompCommand.SEND;
        headers = new ArrayList<>();
        Header header = new Header(Header.DESTINATION, destination);
        headers.add(header);
        body = bodyLine;

    }

    public StompCommand getCommand() {
        return command;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public Header findHeader(String headerName) {
        if (headers != null) {
            for (Header header : headers) {
                if (headerName.equals(header.getName())) {
                    return header;
                }
            }
        }
        return null;
    }
}
