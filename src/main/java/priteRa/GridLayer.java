package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each item is either raw tile data short[4] (resource id, x, y, packed) or an AnimatedSprite
 * built from it. A parallel Byte vector holds the flags and must stay index-aligned. Packed: low 3
 * bits are the flag, bits 3 to 7 the action.
 */
public class GridLayer extends TileMap2 {
    public int layerIndex;
    /**
     * Five layers; 1 means hidden, anything else means visible.
     */
    public byte[] layerHidden = new byte[5];
    public Hashtable itemsByLayer = new Hashtable();
    public Hashtable stateByLayer = new Hashtable();
    public Vector items = new Vector();
    public Vector itemFlags = new Vector();

    /**
     * Indices beyond the array are ignored.
     */
    public void setLayerVisible(int row, boolean visible) {
        if (row < this.layerHidden.length) {
            this.layerHidden[row] = (byte) (visible ? 0 : 1);
        }
    }

    @Override
    public void readTiles(DataInputStream dataInputStream) throws IOException {
        // The first two shorts are read and discarded; the third is the tile count.
        dataInputStream.readShort();
        dataInputStream.readShort();
        short count = dataInputStream.readShort();
        this.tiles = new Resource[count];
        this.tileData = new short[count][4];
        this.tileFlags = new byte[count];
        this.tileSprites = new AnimatedSprite[count];
        int i = 0;
        while (true) {
            short[][] sArr = this.tileData;
            if (i >= sArr.length) {
                // Once all tiles are read, rebuildItems turns them into items.
                rebuildItems();
                return;
            }
            sArr[i][0] = dataInputStream.readShort();
            this.tileFlags[i] = dataInputStream.readByte();
            this.tiles[i] = ResourceLoader.getResource(this.tileData[i][0], false);
            byte action = dataInputStream.readByte();
            this.tileData[i][1] = dataInputStream.readShort();
            this.tileData[i][2] = dataInputStream.readShort();
            byte flag = dataInputStream.readByte();
            // Packs the action above the 3 flag bits. For example, 2 and 5 give (2<<3)+5 = 21;
            // 21&7 = 5 and 21>>>3 = 2.
            short s = (short) ((action << 3) + flag);
            this.tileData[i][3] = s;
            i++;
        }
    }

    /**
     * Turns raw entries whose resource is now an Animation2 into sprites. It then publishes copies of
     * items and flags under layerIndex only; the clears drop every other layer's entries.
     */
    public void refreshItems() {
        this.itemsByLayer.clear();
        this.stateByLayer.clear();
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        for (int i = 0; i < this.items.size(); i++) {
            Object elementAt = this.items.elementAt(i);
            if (!(elementAt instanceof AnimatedSprite)) {
                short[] sArr = (short[]) elementAt;
                Resource resource = ResourceLoader.getResource(sArr[0], false);
                if (resource != null && resource instanceof Animation2) {
                    short s = sArr[1];
                    short s2 = sArr[2];
                    int action = (sArr[3] >>> 3) & 31;
                    AnimatedSprite animatedSprite = new AnimatedSprite((Animation2) resource, s, s2);
                    animatedSprite.play(action, -1);
                    this.items.setElementAt(animatedSprite, i);
                }
            }
            vector.addElement(this.items.elementAt(i));
            vector2.addElement(this.itemFlags.elementAt(i));
        }
        this.itemsByLayer.put(new Integer(this.layerIndex), vector);
        this.stateByLayer.put(new Integer(this.layerIndex), vector2);
    }

    public void updateItems() {
        int length = this.layerHidden.length;
        for (int i = 0; i < 5; i++) {
            // Skips hidden layers; indices past layerHidden count as visible.
            if (i >= length || this.layerHidden[i] != 1) {
                Integer num = new Integer(i);
                Vector vector = this.itemsByLayer.containsKey(num) ? (Vector) this.itemsByLayer.get(num) : null;
                if (vector != null) {
                    // Walks backwards so removals do not shift entries still to be visited.
                    for (int size = vector.size() - 1; size >= 0; size--) {
                        Object elementAt = vector.elementAt(size);
                        if (elementAt instanceof AnimatedSprite) {
                            AnimatedSprite animatedSprite = (AnimatedSprite) elementAt;
                            animatedSprite.update();
                        } else {
                            short[] sArr = (short[]) elementAt;
                            short s = sArr[0];
                            short s2 = sArr[1];
                            short s3 = sArr[2];
                            int i2 = (sArr[3] >>> 3) & 31;
                            Resource resource = ResourceLoader.getResource(s, false);
                            // Entries with an unloaded resource stay raw and are retried on the
                            // next update. A loaded non-Animation2 entry is removed from both
                            // vectors at the same index to keep them aligned.
                            if (resource != null) {
                                if (resource instanceof Animation2) {
                                    AnimatedSprite animatedSprite2 = new AnimatedSprite((Animation2) resource, s2, s3);
                                    animatedSprite2.play(i2, -1);
                                    vector.setElementAt(animatedSprite2, size);
                                } else {
                                    vector.removeElementAt(size);
                                    ((Vector) this.stateByLayer.get(num)).removeElementAt(size);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts one entry into vector/vector2 in ascending tileY order, placing equal Y after
     * existing entries, so lower Y draws first. A sprite in items with the same resource, tile,
     * action and flag is reused and removed from items.
     */
    public final void insertSorted(Vector vector, Vector vector2, short[] sArr) {
        AnimatedSprite animatedSprite;
        // Entries whose resource is not loaded yet stay as raw tile data.
        Object element = sArr;
        byte b = (byte) (sArr[3] & 7);
        short s = sArr[0];
        short s2 = sArr[1];
        short s3 = sArr[2];
        int i2 = (sArr[3] >>> 3) & 31;
        boolean z = false;
        int i3 = 0;
        while (true) {
            if (i3 >= this.items.size()) {
                animatedSprite = null;
                break;
            }
            Object elementAt = this.items.elementAt(i3);
            byte byteValue = ((Byte) this.itemFlags.elementAt(i3)).byteValue();
            if ((elementAt instanceof AnimatedSprite) && (animatedSprite = (AnimatedSprite) elementAt) != null && animatedSprite.getAnimation().id == s && animatedSprite.tileX == s2 && animatedSprite.tileY == s3 && i2 == animatedSprite.getAction() && byteValue == b) {
                this.items.removeElementAt(i3);
                this.itemFlags.removeElementAt(i3);
                break;
            }
            i3++;
        }
        // With no reusable sprite, an Animation2 becomes a new looping sprite. Any other loaded
        // resource drops the entry, and an unloaded one keeps the raw array.
        if (animatedSprite == null) {
            Resource resource = ResourceLoader.getResource(s, false);
            if (resource != null) {
                if (resource instanceof Animation2) {
                    Animation2 frameSet = (Animation2) resource;
                    AnimatedSprite created = new AnimatedSprite(frameSet, s2, s3);
                    element = created;
                    created.play(i2, -1);
                } else {
                    element = null;
                }
            }
        } else {
            element = animatedSprite;
        }
        if (element != null) {
            int i4 = 0;
            while (true) {
                if (i4 >= vector.size()) {
                    break;
                }
                Object elementAt2 = vector.elementAt(i4);
                int i5 = elementAt2 instanceof AnimatedSprite ? ((AnimatedSprite) elementAt2).tileY : ((short[]) elementAt2)[2];
                // Only a strictly greater Y marks the insertion point, keeping equal-Y entries in
                // insertion order.
                if (i5 <= s3) {
                    i4++;
                } else {
                    vector.insertElementAt(element, i4);
                    vector2.insertElementAt(new Byte(b), i4);
                    z = true;
                    break;
                }
            }
            if (z) {
                return;
            }
            vector.addElement(element);
            vector2.addElement(new Byte(b));
        }
    }

    /**
     * Rebuilds items from tileData, or from every cell of cache when caching is on. The old items
     * are only searched for reuse and are then replaced. Without caching, the tile arrays are
     * nulled afterwards, so this can run only once per readTiles.
     */
    public void rebuildItems() {
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        if (!this.mapCache) {
            int i = 0;
            while (true) {
                short[][] sArr = this.tileData;
                if (i >= sArr.length) {
                    break;
                }
                insertSorted(vector, vector2, sArr[i]);
                i++;
            }
            this.tiles = null;
            this.tileData = null;
            this.tileFlags = null;
            this.tileSprites = null;
        } else {
            int i2 = 0;
            while (i2 < this.cacheData.length) {
                int i3 = 0;
                while (true) {
                    short[][][][] sArr2 = this.cacheData;
                    if (i3 < sArr2[i2].length) {
                        short[][] sArr3 = sArr2[i2][i3];
                        for (int i4 = 0; i4 < sArr3.length; i4++) {
                            insertSorted(vector, vector2, sArr3[i4]);
                        }
                        i3++;
                    } else {
                        i2++;
                        break;
                    }
                }
            }
        }
        this.items = null;
        this.itemFlags = null;
        this.items = vector;
        this.itemFlags = vector2;
    }

    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    /**
     * Layers 5 and above are ignored. The layer's vectors are created on first use; the sprite
     * goes before the first entry with a larger tileY, otherwise at the end.
     */
    public void addItem(int row, AnimatedSprite animatedSprite, int flip) {
        Vector vector;
        if (row >= 5) {
            return;
        }
        Integer num = new Integer(row);
        Vector vector2 = null;
        if (this.itemsByLayer.containsKey(num)) {
            vector = (Vector) this.itemsByLayer.get(num);
            vector2 = (Vector) this.stateByLayer.get(num);
        } else {
            vector = null;
        }
        if (vector == null) {
            vector = new Vector();
            vector2 = new Vector();
            this.itemsByLayer.put(num, vector);
            this.stateByLayer.put(num, vector2);
        }
        boolean z = false;
        int i3 = 0;
        while (true) {
            if (i3 >= vector.size()) {
                break;
            }
            Object elementAt = vector.elementAt(i3);
            int i4 = elementAt instanceof AnimatedSprite ? ((AnimatedSprite) elementAt).tileY : ((short[]) elementAt)[2];
            boolean z2 = true;
            if (i4 > animatedSprite.tileY) {
                z = true;
            }
            if (z) {
                vector.insertElementAt(animatedSprite, i3);
                vector2.insertElementAt(new Byte((byte) flip), i3);
                z = z2;
                break;
            }
            i3++;
        }
        if (z) {
            return;
        }
        vector.addElement(animatedSprite);
        vector2.addElement(new Byte((byte) flip));
    }

    /**
     * Draws visible layers in ascending index, each in stored order. Only sprites are drawn; raw
     * entries are skipped. viewX, viewY, width and height form the view rectangle passed to
     * intersectCode, and viewX, viewY are also the draw origin.
     */
    public void drawLayers(Graphics graphics, int viewX, int viewY, int width, int height, boolean z) {
        Vector vector;
        int length = this.layerHidden.length;
        for (int i5 = 0; i5 < 5; i5++) {
            if (i5 >= length || this.layerHidden[i5] != 1) {
                Integer num = new Integer(i5);
                if (this.itemsByLayer.containsKey(num)) {
                    vector = (Vector) this.itemsByLayer.get(num);
                } else {
                    vector = null;
                }
                if (vector != null) {
                    for (int i6 = 0; i6 < vector.size(); i6++) {
                        Object elementAt = vector.elementAt(i6);
                        if (elementAt instanceof AnimatedSprite) {
                            AnimatedSprite animatedSprite = (AnimatedSprite) elementAt;
                            int action = animatedSprite.getAction();
                            Animation2 frameSet = animatedSprite.getAnimation();
                            short offsetX = frameSet.getOffsetX(action);
                            short offsetY = frameSet.getOffsetY(action);
                            int frameWidth = frameSet.getWidth(action);
                            int frameHeight = frameSet.getHeight(action);
                            int clip = ThreadUtil.intersectCode(animatedSprite.tileX - offsetX, animatedSprite.tileY - offsetY, frameWidth, frameHeight, viewX, viewY, width, height);
                            // Draws only when intersectCode returns 2 or 4.
                            if (clip == 2 || clip == 4) {
                                // The flag is fetched by the same index, which relies on
                                // stateByLayer staying aligned with itemsByLayer.
                                animatedSprite.drawAt(graphics, viewX, viewY, ((Byte) ((Vector) this.stateByLayer.get(num)).elementAt(i6)).byteValue());
                            }
                        }
                    }
                }
            }
        }
    }
}
