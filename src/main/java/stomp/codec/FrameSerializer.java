package stomp.codec;

import stomp.frame.Frame;
import stomp.frame.Header;

import java.nio.charset.Charset;

public class FrameSerializer implements Converter<Frame, String> {

    private static final String CHARSET_NAME = "UTF-8";

    @Override
    public String convert(Frame value) {
        // A null frame encodes as an empty string, not as a bare terminator.
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();

        // the first line is the command
        result.append(value.getCommand().getValue()).append("\n");

        // next come the headers
        if (value.getHeaders() != null) {
            for (Header header : value.getHeaders()) {
                // Names and values are written exactly as given, with no escaping.
                result.append(header.getName()).append(":")
                        .append(header.getValue()).append("\n");
            }
        }

        // Now append a blank line
        result.append("\n");

        // Now the body
        if (value.getBody() != null)
            result.append(value.getBody());

        // Now the terminator
        result.append("\0");

        // Round-trips through UTF-8 bytes and decodes with the platform default charset.
        return new String(result.toString().getBytes(Charset.forName(CHARSET_NAME)));
    }
}
