package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map part 8: data for the game's pages, kept and not drawn, in the style of the other parts
 * (big-endian): {@code short n, n bytes}.
 */
public class ScriptPart extends Resource {
    public byte[] data;

    public void readScript(DataInputStream in) throws IOException {
        data = new byte[in.readShort()];
        in.readFully(data);
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Graphics g, int x, int y, int flip) {
    }
}
