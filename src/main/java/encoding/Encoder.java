package encoding;

import L1.EncodingContext;
import L1.EncodingException;
import L1.ObjectEncoder;
import M1.EncoderConfigurator;
import M1.EncoderRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Every call to {@link #encode(Object, OutputStream)} or {@link #encodeToBytes(Object)}
 * will encode the first argument in a stream of bytes according to encoders given on the builder.
 * Types without a registered encoder are handed to the fallback encoder.
 */

public class Encoder {
    private final Map encoders;
    private final Map cache;
    private final ObjectEncoder fallbackEncoder;

    Encoder(Map encoders, Map cache, ObjectEncoder fallbackEncoder) {
        this.encoders = encoders;
        this.cache = cache;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * A new ScheduleCell is made on every call, while the encoder maps and the fallback are shared
     * across calls.
     */
    public void encode(Object o, OutputStream stream) throws IOException {
        ScheduleCell cell = new ScheduleCell(stream, encoders, cache, fallbackEncoder);
        cell.encode(o);
    }

    public byte[] encodeToBytes(Object o) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // If an IOException does occur, the bytes written before it are still returned.
        try {
            encode(o, stream);
        } catch (IOException e) {
            // This is OK because ByteArrayOutputStream doesn't throw IOException on {@link OutputStream#write(byte[])}
        }
        return stream.toByteArray();
    }

    public final static class EncoderBuilder implements EncoderRegistrar {
        private final Map encoders = new HashMap();
        private final Map cache = new HashMap();
        /**
         * defaultEncoder is static, so it is already set when this instance field copies it, even
         * though it is declared later.
         */
        private ObjectEncoder fallbackEncoder = defaultEncoder;
        private final static ObjectEncoder defaultEncoder = EncoderBuilder::missingEncoder;

        /**
         * @param t The object to encode
         * @throws EncodingException when there's no encoder for a type
         */
        public static void missingEncoder(Object t, EncodingContext c) {
            // t must not be null, since its class is what names the missing type.
            throw new EncodingException("Couldn't find encoder for type " + t.getClass().getCanonicalName());
        }

        @Override
        public EncoderBuilder registerEncoder(Class clazz, ObjectEncoder encoder) {
            // Registering the same class again replaces the earlier encoder, and any cache entry
            // for that class is dropped.
            encoders.put(clazz, encoder);
            cache.remove(clazz);
            return this;
        }

        public EncoderBuilder configure(EncoderConfigurator configurator) {
            configurator.configure(this);
            return this;
        }

        public Encoder build() {
            // The maps are copied, so registrations made on the builder after build do not reach
            // this Encoder.
            return new Encoder(new HashMap(encoders), new HashMap(cache), fallbackEncoder);
        }
    }

    public static EncoderBuilder builder() {
        return new EncoderBuilder();
    }
}
