/*
 * Template for block-wise stream conversion. transform calls onStart, then repeatedly asks
 * nextLength for a block length. It splits each block into writeChunk calls of at most
 * getChunkSize bytes and calls onBlock after each block. The loop ends only when a
 * StreamEndException is thrown, after which onEnd runs; other IOExceptions propagate to the
 * caller.
 */
package priteRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 *
 * 转换器
 *
 * <p>
 *
 * 作用:用于数据流的转换处理
 *
 */
public abstract class StreamTransformer {

    public abstract int getChunkSize();

    public void onStart(PushbackInputStream r, OutputStream w) throws IOException {
    }

    public int nextLength(PushbackInputStream r, OutputStream w) throws IOException {
        return readLength();
    }

    public abstract int readLength();

    public abstract void writeChunk(PushbackInputStream r, OutputStream w, int size) throws IOException;

    public void onBlock(PushbackInputStream r, OutputStream w) throws IOException {
    }

    public void onEnd(PushbackInputStream r, OutputStream w) throws IOException {
    }

    /**
     * Returns the number of bytes read, which falls short of blockSize at end of input, and
     * returns -1 only if not a single byte could be read.
     */
    public int readBlock(InputStream r, byte[] block, int blockOffset, int blockSize) throws IOException {
        int i = 0;
        for (i = 0; i < blockSize; i++) {
            int c = r.read();
            if (c == -1) {
                if (i != 0) {
                    break;
                }
                return -1;
            }
            block[blockOffset + i] = (byte) c;
        }
        return i;
    }

    public void transform(InputStream in, OutputStream out) throws IOException {

        PushbackInputStream r = new PushbackInputStream(in);
        onStart(r, out);
        try {
            for (; ; ) {
                int blockSize = nextLength(r, out);
                int i;
                // Example with a chunk size of 4: a block of 10 writes 4, 4 and then 2; a block of
                // 8 writes 4 and then 4 through the equality branch; a block of 0 makes a single
                // writeChunk call of size 0.
                for (i = 0; i + getChunkSize() < blockSize; i = i + getChunkSize()) {
                    writeChunk(r, out, getChunkSize());
                    getChunkSize();
                }
                if (i + getChunkSize() == blockSize) {
                    writeChunk(r, out, getChunkSize());
                    getChunkSize();
                } else {
                    writeChunk(r, out, blockSize - i);
                }
                onBlock(r, out);
            }
        } catch (StreamEndException e) {
            onEnd(r, out);
        }

    }

    public byte[] transformString(String str) throws IOException {
        byte[] output = new byte[str.length()];
        // This getBytes overload keeps only the low eight bits of each char.
        str.getBytes(0, str.length(), output, 0);
        InputStream in = new ByteArrayInputStream(output);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transform(in, out);
        return out.toByteArray();
    }


}
