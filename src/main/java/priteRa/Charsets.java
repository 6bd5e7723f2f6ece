package priteRa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the engine's text bytes.
 */
public final class Charsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
