package stomp.codec;

public interface Converter<F, T> {

    /**
     * Convert a value from one (of a Pair of classes) to another
     */
    T convert(F value);

    /**
     * The encoder maps F to T and the decoder maps T back to F.
     */
    abstract class ConverterPair<F, T> {

        public abstract Converter<T, F> getDecoder();

        public abstract Converter<F, T> getEncoder();
    }
}
