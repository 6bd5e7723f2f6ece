/*
 * Keeps map decorations as raw tile entries (resource id, x, y, and action and flip packed in one
 * short) or as animated sprites, split into up to five layers drawn from 0 to 4. readTiles parses
 * the entries, and rebuildItems sorts them by y into items with a parallel itemFlags vector.
 * refreshItems copies that list into itemsByLayer and stateByLayer under layerIndex. Each layer's
 * item vector and flag vector are aligned by index, so every insert or removal touches both.
 * Entries whose resource is not loaded yet stay raw, and updateItems turns them into sprites
 * later; drawLayers draws only sprites.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class GridLayer extends TileMap2 {
    /**
     * Key under which refreshItems publishes the current items.
     */
    public int layerIndex;
    /**
     * One byte per layer: 1 hides the layer from updateItems and drawLayers, while 0, the default,
     * shows it.
     */
    public byte[] layerHidden = new byte[5];
    /**
     * Maps a layer number to a Vector of sprites or raw short[4] entries, kept in ascending tileY
     * order.
     */
    public Hashtable itemsByLayer = new Hashtable();
    /**
     * Same keys, each holding a Vector of Byte flip values aligned by index with that layer's item
     * vector.
     */
    public Hashtable stateByLayer = new Hashtable();
    /**
     * Unlayered list built by rebuildItems, aligned with itemFlags.
     */
    public Vector items = new Vector();
    public Vector itemFlags = new Vector();

    public void setLayerVisible(int row, boolean visible) {
        // Rows past the fifth are ignored.
        if (row < this.layerHidden.length) {
            this.layerHidden[row] = (byte) (visible ? 0 : 1);
        }
    }

    @Override
    public void readTiles(DataInputStream dataInputStream) throws IOException {
        // The first two shorts are read only to keep the stream aligned.
        dataInputStream.readShort();
        dataInputStream.readShort();
        short count = dataInputStream.readShort();
        this.tiles = new Resource[count];
        this.tileData = new short[count][4];
        this.tileFlags = new byte[count];
        this.tileSprites = new AnimatedSprite[count];
        int i = 0;
        while (true) {
            short[][] tileData = this.tileData;
            if (i >= tileData.length) {
                // rebuildItems runs once every entry has been read.
                rebuildItems();
                return;
            }
            // Per entry the stream holds a resource id, a flag byte, an action byte, x, y and a
            // flip byte.
            tileData[i][0] = dataInputStream.readShort();
            this.tileFlags[i] = dataInputStream.readByte();
            this.tiles[i] = ResourceLoader.getResource(this.tileData[i][0], false);
            byte action = dataInputStream.readByte();
            this.tileData[i][1] = dataInputStream.readShort();
            this.tileData[i][2] = dataInputStream.readShort();
            byte flag = dataInputStream.readByte();
            // Flip takes the low three bits and action the next five. Action 2 with flip 1 gives
            // 17, which decodes as 17 & 7 = 1 and (17 >>> 3) & 31 = 2. A flip above 7 spills into
            // the action bits.
            short packed = (short) ((action << 3) + flag);
            this.tileData[i][3] = packed;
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
        Vector layerItems = new Vector();
        Vector layerFlags = new Vector();
        for (int i = 0; i < this.items.size(); i++) {
            Object item = this.items.elementAt(i);
            if (!(item instanceof AnimatedSprite)) {
                short[] entry = (short[]) item;
                Resource resource = ResourceLoader.getResource(entry[0], false);
                if (resource != null && resource instanceof Animation2) {
                    short tileX = entry[1];
                    short tileY = entry[2];
                    int action = (entry[3] >>> 3) & 31;
                    AnimatedSprite animatedSprite = new AnimatedSprite((Animation2) resource, tileX, tileY);
                    animatedSprite.play(action, -1);
                    this.items.setElementAt(animatedSprite, i);
                }
            }
            layerItems.addElement(this.items.elementAt(i));
            layerFlags.addElement(this.itemFlags.elementAt(i));
        }
        // The vectors are new, but they hold the same element objects as items.
        this.itemsByLayer.put(new Integer(this.layerIndex), layerItems);
        this.stateByLayer.put(new Integer(this.layerIndex), layerFlags);
    }

    public void updateItems() {
        int length = this.layerHidden.length;
        // Layers run from 0 to 4, and hidden layers are skipped.
        for (int i = 0; i < 5; i++) {
            if (i >= length || this.layerHidden[i] != 1) {
                Integer layer = new Integer(i);
                Vector layerItems = this.itemsByLayer.containsKey(layer) ? (Vector) this.itemsByLayer.get(layer) : null;
                if (layerItems != null) {
                    // Walking backwards lets removeElementAt drop an entry without shifting the
                    // ones still to be visited.
                    for (int j = layerItems.size() - 1; j >= 0; j--) {
                        Object item = layerItems.elementAt(j);
                        if (item instanceof AnimatedSprite) {
                            AnimatedSprite animatedSprite = (AnimatedSprite) item;
                            animatedSprite.update();
                        } else {
                            short[] entry = (short[]) item;
                            short resourceId = entry[0];
                            short tileX = entry[1];
                            short tileY = entry[2];
                            int action = (entry[3] >>> 3) & 31;
                            Resource resource = ResourceLoader.getResource(resourceId, false);
                            // Entries with an unloaded resource stay raw and are retried on the
                            // next update. A loaded non-Animation2 entry is removed from both
                            // vectors at the same index to keep them aligned.
                            if (resource != null) {
                                if (resource instanceof Animation2) {
                                    AnimatedSprite created = new AnimatedSprite((Animation2) resource, tileX, tileY);
                                    created.play(action, -1);
                                    layerItems.setElementAt(created, j);
                                } else {
                                    layerItems.removeElementAt(j);
                                    ((Vector) this.stateByLayer.get(layer)).removeElementAt(j);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts one entry into layerItems/layerFlags in ascending tileY order, placing equal Y after
     * existing entries, so lower Y draws first. A sprite in items with the same resource, tile,
     * action and flag is reused and removed from items.
     */
    public final void insertSorted(Vector layerItems, Vector layerFlags, short[] entry) {
        AnimatedSprite animatedSprite;
        // Entries whose resource is not loaded yet stay as raw tile data.
        Object element = entry;
        byte flip = (byte) (entry[3] & 7);
        short resourceId = entry[0];
        short tileX = entry[1];
        short tileY = entry[2];
        int action = (entry[3] >>> 3) & 31;
        boolean inserted = false;
        int i = 0;
        while (true) {
            if (i >= this.items.size()) {
                // The condition below assigns animatedSprite for every sprite it inspects, so the
                // variable must be cleared when the loop ends without a match.
                animatedSprite = null;
                break;
            }
            Object item = this.items.elementAt(i);
            byte itemFlip = ((Byte) this.itemFlags.elementAt(i)).byteValue();
            if ((item instanceof AnimatedSprite) && (animatedSprite = (AnimatedSprite) item) != null && animatedSprite.getAnimation().id == resourceId && animatedSprite.tileX == tileX && animatedSprite.tileY == tileY && action == animatedSprite.getAction() && itemFlip == flip) {
                // A match is taken out of items, so each sprite can be reused only once.
                this.items.removeElementAt(i);
                this.itemFlags.removeElementAt(i);
                break;
            }
            i++;
        }
        // With no reusable sprite, an Animation2 becomes a new looping sprite. Any other loaded
        // resource drops the entry, and an unloaded one keeps the raw array.
        if (animatedSprite == null) {
            Resource resource = ResourceLoader.getResource(resourceId, false);
            if (resource != null) {
                if (resource instanceof Animation2) {
                    Animation2 frameSet = (Animation2) resource;
                    AnimatedSprite created = new AnimatedSprite(frameSet, tileX, tileY);
                    element = created;
                    created.play(action, -1);
                } else {
                    element = null;
                }
            }
        } else {
            element = animatedSprite;
        }
        if (element != null) {
            int j = 0;
            while (true) {
                if (j >= layerItems.size()) {
                    break;
                }
                Object item = layerItems.elementAt(j);
                int itemY = item instanceof AnimatedSprite ? ((AnimatedSprite) item).tileY : ((short[]) item)[2];
                // Equal y moves on, so with y values 3, 5, 5, 8 a new entry with y 5 lands at
                // index 3, before the 8.
                if (itemY <= tileY) {
                    j++;
                } else {
                    layerItems.insertElementAt(element, j);
                    layerFlags.insertElementAt(new Byte(flip), j);
                    inserted = true;
                    break;
                }
            }
            if (inserted) {
                return;
            }
            // No larger y was found, so the entry goes last.
            layerItems.addElement(element);
            layerFlags.addElement(new Byte(flip));
        }
    }

    public void rebuildItems() {
        Vector newItems = new Vector();
        Vector newFlags = new Vector();
        // Without mapCache, entries come from tileData, and the per-tile arrays are released
        // afterwards; with it, every cell list in cacheData is walked.
        if (!this.mapCache) {
            int i = 0;
            while (true) {
                short[][] tileData = this.tileData;
                if (i >= tileData.length) {
                    break;
                }
                // items still holds the previous list here, so sprites already made for identical
                // entries are picked up and removed from it.
                insertSorted(newItems, newFlags, tileData[i]);
                i++;
            }
            this.tiles = null;
            this.tileData = null;
            this.tileFlags = null;
            this.tileSprites = null;
        } else {
            int row = 0;
            while (row < this.cacheData.length) {
                int col = 0;
                while (true) {
                    short[][][][] cacheData = this.cacheData;
                    if (col < cacheData[row].length) {
                        short[][] entries = cacheData[row][col];
                        for (int k = 0; k < entries.length; k++) {
                            insertSorted(newItems, newFlags, entries[k]);
                        }
                        col++;
                    } else {
                        row++;
                        break;
                    }
                }
            }
        }
        // Sprites left in the old items were not matched and are dropped along with it.
        this.items = null;
        this.itemFlags = null;
        this.items = newItems;
        this.itemFlags = newFlags;
    }

    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    public void addItem(int row, AnimatedSprite animatedSprite, int flip) {
        Vector layerItems;
        // Layers 5 and up are ignored.
        if (row >= 5) {
            return;
        }
        Integer layer = new Integer(row);
        Vector layerFlags = null;
        if (this.itemsByLayer.containsKey(layer)) {
            layerItems = (Vector) this.itemsByLayer.get(layer);
            layerFlags = (Vector) this.stateByLayer.get(layer);
        } else {
            layerItems = null;
        }
        // A missing layer gets new, empty item and flag vectors.
        if (layerItems == null) {
            layerItems = new Vector();
            layerFlags = new Vector();
            this.itemsByLayer.put(layer, layerItems);
            this.stateByLayer.put(layer, layerFlags);
        }
        boolean inserted = false;
        int i = 0;
        while (true) {
            if (i >= layerItems.size()) {
                break;
            }
            Object item = layerItems.elementAt(i);
            int itemY = item instanceof AnimatedSprite ? ((AnimatedSprite) item).tileY : ((short[]) item)[2];
            boolean done = true;
            // The sprite goes before the first item with a greater tileY; an equal tileY goes
            // after, as in insertSorted.
            if (itemY > animatedSprite.tileY) {
                inserted = true;
            }
            if (inserted) {
                layerItems.insertElementAt(animatedSprite, i);
                layerFlags.insertElementAt(new Byte((byte) flip), i);
                inserted = done;
                break;
            }
            i++;
        }
        if (inserted) {
            return;
        }
        // Appended when no item has a greater tileY, including when the layer is empty.
        layerItems.addElement(animatedSprite);
        layerFlags.addElement(new Byte((byte) flip));
    }

    /**
     * Draws visible layers in ascending index, each in stored order. Only sprites are drawn; raw
     * entries are skipped. viewX, viewY, width and height form the view rectangle passed to
     * intersectCode, and viewX, viewY are also the draw origin.
     */
    public void drawLayers(Graphics graphics, int viewX, int viewY, int width, int height, boolean z) {
        Vector layerItems;
        int length = this.layerHidden.length;
        // Layers draw from 0 to 4, so a higher layer is drawn over a lower one.
        for (int i = 0; i < 5; i++) {
            if (i >= length || this.layerHidden[i] != 1) {
                Integer layer = new Integer(i);
                if (this.itemsByLayer.containsKey(layer)) {
                    layerItems = (Vector) this.itemsByLayer.get(layer);
                } else {
                    layerItems = null;
                }
                if (layerItems != null) {
                    for (int j = 0; j < layerItems.size(); j++) {
                        Object item = layerItems.elementAt(j);
                        if (item instanceof AnimatedSprite) {
                            AnimatedSprite animatedSprite = (AnimatedSprite) item;
                            int action = animatedSprite.getAction();
                            Animation2 frameSet = animatedSprite.getAnimation();
                            short offsetX = frameSet.getOffsetX(action);
                            short offsetY = frameSet.getOffsetY(action);
                            int frameWidth = frameSet.getWidth(action);
                            int frameHeight = frameSet.getHeight(action);
                            // The offsets shift the sprite's tile position to the frame's top-left
                            // before it is tested against the view rectangle.
                            int clip = ThreadUtil.intersectCode(animatedSprite.tileX - offsetX, animatedSprite.tileY - offsetY, frameWidth, frameHeight, viewX, viewY, width, height);
                            // Draws only when intersectCode returns 2 or 4.
                            if (clip == 2 || clip == 4) {
                                // The flip byte is read at the same index from stateByLayer, which
                                // relies on the two vectors staying aligned.
                                animatedSprite.drawAt(graphics, viewX, viewY, ((Byte) ((Vector) this.stateByLayer.get(layer)).elementAt(j)).byteValue());
                            }
                        }
                    }
                }
            }
        }
    }
}
