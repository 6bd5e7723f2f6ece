package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map part 3: one image placed on the map, in the style of the other parts (big-endian):
 * {@code short res, short x, short y} (resource id and its map position). Drawn at that position
 * with the view's top-left at the given map point.
 */
public class ImageRefPart extends Resource {
    public short resId;
    public short x;
    public short y;

    public void readImageRef(DataInputStream in) throws IOException {
        resId = in.readShort();
        x = in.readShort();
        y = in.readShort();
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Graphics g, int viewX, int viewY, int flip) {
        Resource.drawResource(g, resId, x - viewX, y - viewY, flip);
    }
}
