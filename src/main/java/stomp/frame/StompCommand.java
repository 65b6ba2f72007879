/*
 * Represents a STOMP command by its wire name, with one shared instance for each known command
 * plus UNKNOWN. parse maps a command line to the shared instance, so parsed frames can be compared
 * against these fields by reference. Null or unmatched input becomes UNKNOWN.
 */
package stomp.frame;

public class StompCommand {

    public static StompCommand SEND = new StompCommand("SEND");
    public static StompCommand SUBSCRIBE = new StompCommand("SUBSCRIBE");
    public static StompCommand UNSUBSCRIBE = new StompCommand("UNSUBSCRIBE");
    public static StompCommand BEGIN = new StompCommand("BEGIN");
    public static StompCommand COMMIT = new StompCommand("COMMIT");
    public static StompCommand ABORT = new StompCommand("ABORT");
    public static StompCommand DISCONNECT = new StompCommand("DISCONNECT");
    public static StompCommand CONNECT = new StompCommand("CONNECT");
    public static StompCommand CONNECTED = new StompCommand("CONNECTED");
    public static StompCommand MESSAGE = new StompCommand("MESSAGE");
    public static StompCommand RECEIPT = new StompCommand("RECEIPT");
    public static StompCommand ERROR = new StompCommand("ERROR");
    public static StompCommand UNKNOWN = new StompCommand("UNKNOWN");

    private String value;

    /**
     * The constructor is public, so a command built here is a different object from the shared one
     * with the same name; compare getValue when the instance may not come from parse.
     */
    public StompCommand(String value) {
        this.value = value;
    }

    /**
     * Trimming lets a line ending in "\r" or spaces still match, so "MESSAGE\r" gives MESSAGE.
     * Matching is case-sensitive: "message" gives UNKNOWN.
     */
    public static StompCommand parse(String value) {
        if (value != null) {
            switch (value.trim()) {
                case "SEND":
                    return SEND;
                case "SUBSCRIBE":
                    return SUBSCRIBE;
                case "UNSUBSCRIBE":
                    return UNSUBSCRIBE;
                case "BEGIN":
                    return BEGIN;
                case "COMMIT":
                    return COMMIT;
                case "ABORT":
                    return ABORT;
                case "DISCONNECT":
                    return DISCONNECT;
                case "CONNECT":
                    return CONNECT;
                case "CONNECTED":
                    return CONNECTED;
                case "MESSAGE":
                    return MESSAGE;
                case "RECEIPT":
                    return RECEIPT;
                case "ERROR":
                    return ERROR;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
