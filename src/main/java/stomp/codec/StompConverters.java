/*
 * Pairs FrameParser as the string-to-Frame decoder with FrameSerializer as the encoder; each
 * getter returns a new instance.
 */
package stomp.codec;

import stomp.frame.Frame;

public class StompConverters extends Converter.ConverterPair<Frame, String> {


    public static StompConverters create() {
        return new StompConverters();
    }

    @Override
    public Converter<String, Frame> getDecoder() {
        return new FrameParser();
    }

    @Override
    public Converter<Frame, String> getEncoder() {
        return new FrameSerializer();
    }
}
