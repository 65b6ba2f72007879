package stomp.codec;

import stomp.frame.Frame;
import stomp.frame.Header;
import stomp.frame.StompCommand;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FrameParser implements Converter<String, Frame> {

    /**
     * Name must be one run of characters with no colon or whitespace and the value is the rest of
     * the line, so a blank line ends the header section.
     */
    private static final Pattern HEADER_PATTERN = Pattern.compile("([^:\\s]+)\\s*:\\s*(.*)");

    @Override
    public Frame convert(String value) {
        // Null or blank input gives an UNKNOWN frame with null headers and body; HeartBeater
        // treats UNKNOWN as a pong.
        if (value == null || value.trim().isEmpty()) {
            return new Frame(StompCommand.UNKNOWN, null, null);
        }
        StringReader reader = new StringReader(value);
        Scanner sc = new Scanner(reader);

        // command
        sc.useDelimiter("\n");
        String command = sc.next();

        // header
        List<Header> headers = new ArrayList<Header>();

        while (sc.hasNext(HEADER_PATTERN)) {
            Matcher matcher = HEADER_PATTERN.matcher(sc.next());
            if (matcher.find()) {
                headers.add(new Header(matcher.group(1), matcher.group(2)));
            }
        }

        // body: skip the end of the last header line and the blank line after the headers
        sc.skip("\n{0,2}");
        sc.useDelimiter("\0");
        // The body stays empty when nothing follows the headers.
        String body = "";

        if (sc.hasNext()) {
            body = sc.next();
        }
        Frame frame = new Frame(StompCommand.parse(command), headers, body);

        return frame;
    }
}
