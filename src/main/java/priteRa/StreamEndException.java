package priteRa;

import java.io.IOException;

/**
 * Ends StreamTransformer.transform: the input has no further block.
 */
public class StreamEndException extends IOException {
}
