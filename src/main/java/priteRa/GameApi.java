package priteRa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static facade over the engine, the resource cache, sprites and layers.
 */
public class GameApi {
    /**
     * Must be set through setHost before any draw call. Only drawImageRegion checks it for null.
     */
    public static Graphics host;
    /**
     * Hashtable rejects null keys, so every lookup here throws NullPointerException for a null
     * name or id.
     */
    public static Hashtable<String, AnimatedSprite> objects = new Hashtable<>();
    public static Hashtable<String, ByteCallback> layers = new Hashtable<>();
    public static GameEngine engine = GameEngine.getInstance();

    /**
     * Returns 1 while the sprite is not finished, 0 once finished, and 2 when no object has this
     * name.
     */
    public static int getObjectState(String name) {
        Object object = objects.get(name);
        if (object != null) {
            return !((AnimatedSprite) object).finished ? 1 : 0;
        }
        return 2;
    }

    public static int getObjectX(String name) {
        return objects.get(name) != null ? objects.get(name).x : 0;
    }

    public static int getObjectY(String name) {
        Object object = objects.get(name);
        if (object != null) {
            return ((AnimatedSprite) object).y;
        }
        return 0;
    }

    /**
     * Reads from the sprite's current animation index and returns 0 when the name is unknown; the
     * same holds for the other getCellType methods.
     */
    public static int getCellTypeA(String name) {
        Object object = objects.get(name);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            return sprite.getAnimation().getAnchorX(sprite.getAnimationIndex());
        }
        return 0;
    }

    public static int getCellTypeB(String name) {
        Object object = objects.get(name);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            return sprite.getAnimation().getAnchorY(sprite.getAnimationIndex());
        }
        return 0;
    }

    public static int getCellTypeC(String name) {
        Object object = objects.get(name);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            return sprite.getAnimation().getFrameCount(sprite.getAnimationIndex());
        }
        return 0;
    }

    public static int getCellTypeD(String name) {
        Object object = objects.get(name);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            return sprite.getAnimation().getHeight(sprite.getAnimationIndex());
        }
        return 0;
    }

    /**
     * Returns -1 when there is no object, so a real kind 0 stays distinguishable.
     */
    public static int getObjectKind(String name) {
        Object object = objects.get(name);
        if (object != null) {
            return ((AnimatedSprite) object).getKind();
        }
        return -1;
    }

    /**
     * Returns the current animation index, or -1 when there is no object.
     */
    public static int getObjectSubtype(String name) {
        Object object = objects.get(name);
        if (object != null) {
            return ((AnimatedSprite) object).getAnimationIndex();
        }
        return -1;
    }

    public static int getCellTypeE(String name) {
        Object object = objects.get(name);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            return sprite.getAnimation().getWidth(sprite.getAnimationIndex());
        }
        return 0;
    }

    public static void setObjectX(String name, int v) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).x = v;
        }
    }

    public static void setObjectY(String name, int v) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).y = v;
        }
    }

    public static void startEngine() {
        engine.start();
    }

    public static void pauseEngine() {
        engine.pause();
    }

    public static void resumeEngine() {
        engine.resume();
    }

    public static void stopEngine() {
        engine.stop();
    }

    public static int getEngineTime() {
        return engine.getTime();
    }

    /**
     * Registers an AssetEntry in ResourceCache; this does not add anything to the objects table.
     */
    public static void createObject(String name, String spec, int seed) {
        AssetEntry entry = new AssetEntry();
        entry.set(name, spec, seed);
        ResourceCache.add(entry);
    }

    public static void setObjectPosition(String name, int x, int y) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).setPosition(x, y);
        }
    }

    /**
     * Removes from ResourceCache only; sprites in objects are removed through removeObject.
     */
    public static void removeSprite(String name) {
        ResourceCache.remove(name);
    }

    public static void selectObject(String name) {
        engine.select(name, 0);
    }

    /**
     * Uses required false, so a missing id just yields false.
     */
    public static boolean hasSprite(String id) {
        return ResourceCache.get(id, false) != null;
    }

    public static int getSpriteProp(String id, int selector) {
        return Resource.getProperty(ResourceCache.get(id, true), selector);
    }

    /**
     * Disposes every sprite in objects, then clears the table once after the loop. The layers
     * table is not touched.
     */
    public static void removeLayerAll(boolean unloadAssets) {
        Enumeration e = objects.keys();
        while (e.hasMoreElements()) {
            String id = (String) e.nextElement();
            objects.get(id).dispose(unloadAssets);
        }
        objects.clear();
    }

    public static void reloadLayer(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).reload();
    }

    public static int getLayerFrameMax(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).config.maxFrame;
    }

    public static void setLayerX(String layerId, int x) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).x = x;
    }

    public static int getFrameMin(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).config.minFrame;
    }

    public static void setLayerEnabled(String layerId, int flag) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).config.setEnabled(flag);
    }

    /**
     * Does nothing if the id is taken. x and y are narrowed to short, so values outside
     * -32768..32767 wrap; for example, 40000 becomes -25536.
     */
    public static void createObjectDefault(String objectId, String animName, int x, int y) {
        if (layers.containsKey(objectId)) {
            return;
        }
        ByteCallback layer = new ByteCallback(ResourceCache.getLayerSource(animName));
        layer.x = (short) x;
        layer.y = (short) y;
        layers.put(objectId, layer);
    }

    public static void drawLayer(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = (ByteCallback) layers.get(layerId);
        if (layer != null) {
            layer.draw(host);
        }
    }

    public static void stopLayerAnimation(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).config.stop();
    }

    public static void setObjectAlignments(String objectId, int align) {
        Object object = objects.get(objectId);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            int curAnim = sprite.getAnimationIndex();
            Animation2 anim = sprite.getAnimation();
            int fullWidth = anim.getWidth(curAnim);
            int fullHeight = anim.getHeight(curAnim);
            int fontWidth = 0;
            int fontHeight = 0;
            int ax = anim.getAnchorX(curAnim);
            int ay = anim.getAnchorY(curAnim);
            // Align 2 or 3 sets a horizontal offset, and 1 or 3 a vertical one. Each offset is the
            // full size minus twice the anchor. Example: width 40 with anchor x 8 gives 40 - 16 =
            // 24. Align 0 draws with both offsets 0.
            if (align == 2 || align == 3) {
                fontWidth = fullWidth - (ax << 1);
            }
            if (align == 1 || align == 3) {
                fontHeight = fullHeight - (ay << 1);
            }
            sprite.draw(host, fontWidth, fontHeight, align);
        }
    }

    public static void setEngineValue(String name, int v) {
        engine.setValue(name, v);
    }

    public static int getEngineValue(String name) {
        return engine.getValue(name);
    }

    public static void startLayerAnimation(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).config.start();
    }

    public static void setLayerY(String layerId, int y) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).y = y;
    }

    public static int getFrameWidth(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).config.width;
    }

    public static int getFrameHeight(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).config.height;
    }

    public static int getEngineCount() {
        return engine.getCount();
    }

    public static void finishObject(String name) {
        Object obj = objects.get(name);
        if (obj != null) {
            ((AnimatedSprite) obj).finish();
        }
    }

    public static void loadEngineAsset(String filename) {
        engine.load(filename);
    }

    public static void setHost(Graphics g) {
        host = g;
    }

    public static void setSlot(int idx) {
        ResourceCache.setSlot(idx);
    }

    public static int queryState(String id, int selector) {
        return Resource.queryState(ResourceCache.get(id, true), selector);
    }

    public static void setMode(int mode) {
        ResourceCache.setMode(mode);
    }

    public static void enableAll() {
        ResourceCache.setActive(true);
    }

    public static int getLayerX(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).x;
    }

    public static int getLayerY(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).y;
    }

    public static void disableAll() {
        ResourceCache.disableAll();
    }

    /**
     * release runs only when unloadAssets is set, but the entry is removed either way.
     */
    public static void removeLayer(String layerId, boolean unloadAssets) {
        ByteCallback layer = (ByteCallback) layers.get(layerId);
        if (layer != null) {
            if (unloadAssets) {
                layer.release();
            }
            layers.remove(layerId);
        }
    }

    public static int getLayerFrame(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).getFrame();
    }

    public static int getEngineCounter() {
        return engine.getCounter();
    }

    public static void reset() {
        ResourceCache.reset();
    }

    /**
     * Insertion sort by ascending y. A new id goes before the first entry with a strictly greater
     * y, so ties keep input order. Example: ids with y 30, 10, 30 come out as 10, first 30, second
     * 30. Null ids and names with no object are dropped, and a repeated id appears once per
     * occurrence.
     */
    public static String[] sortObjectsByDepth(String[] rawIds) {
        Vector sorted = new Vector();
        for (int i = 0; i < rawIds.length; i++) {
            if (rawIds[i] != null) {
                Object object = objects.get(rawIds[i]);
                if (object != null) {
                    AnimatedSprite sprite = (AnimatedSprite) object;
                    boolean inserted = false;
                    int j = 0;
                    while (true) {
                        if (j < sorted.size()) {
                            if (getObjectY((String) sorted.elementAt(j)) > sprite.y) {
                                sorted.insertElementAt(rawIds[i], j);
                                inserted = true;
                                break;
                            }
                            j++;
                        } else {
                            break;
                        }
                    }
                    if (!inserted) {
                        sorted.addElement(rawIds[i]);
                    }
                }
            }
        }
        String[] result = new String[sorted.size()];
        for (int i2 = 0; i2 < sorted.size(); i2++) {
            result[i2] = (String) sorted.elementAt(i2);
        }
        return result;
    }

    public static void resetState() {
        ResourceCache.resetState();
    }

    public static void setEngineMode(int mode) {
        engine.setMode(mode);
    }

    public static boolean isReady() {
        return EngineFlags.ready;
    }

    public static int getLayerSize(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return ((ByteCallback) layers.get(layerId)).getSize();
    }

    public static void unloadAll() {
        ResourceCache.setActive(false);
    }

    public static void showAll() {
        ResourceCache.setVisible(true);
    }

    public static void hideAll() {
        ResourceCache.setVisible(false);
    }

    public static byte[] readAssetBytes(String assetPath, String key, String sliceId, boolean useMemory) {
        return ResourceCache.readBytes(assetPath, key, sliceId, useMemory);
    }

    public static short[][] getLayerData(String layerId) {
        if (!layers.containsKey(layerId)) {
            return null;
        }
        return ((ByteCallback) layers.get(layerId)).config.getData();
    }

    public static short[][] getLayerMap(String layerId) {
        if (!layers.containsKey(layerId)) {
            return null;
        }
        return ((ByteCallback) layers.get(layerId)).getMap();
    }

    public static void setPalette(short[] palette) {
        TileLayer2.setPalette(palette);
    }

    public static void setLayerFlagAt(String layerId, int row, boolean enabled) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ((ByteCallback) layers.get(layerId)).config.setFlagAt(row, enabled);
    }

    /**
     * Returns true when the id already exists, in which case nothing is loaded or replaced.
     * Returns false when a new layer was created.
     */
    public static boolean createLayerFromBytes(String layerId, int width, int height, byte[] data) {
        if (layers.containsKey(layerId)) {
            return true;
        }
        ByteCallback layer = new ByteCallback();
        layer.load(width, height, data);
        layers.put(layerId, layer);
        return false;
    }

    public static void setLayerData(String layerId, byte[] data) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = (ByteCallback) layers.get(layerId);
        // Data is ignored until the layer reports it is loaded.
        if (!layer.isLoaded()) {
            return;
        }
        layer.setData(data);
    }

    /**
     * Does nothing unless both the layer and the object exist.
     */
    public static void attachObject(String layerId, int layerRow, String objectId, int objIndex) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        Object object = objects.get(objectId);
        if (object != null) {
            AnimatedSprite sprite = (AnimatedSprite) object;
            ((ByteCallback) layers.get(layerId)).config.attach(layerRow, sprite, objIndex);
        }
    }

    public static void setEngineFlag(int v) {
        engine.setFlag(v);
    }

    /**
     * min and max are narrowed to byte, so 200 becomes -56. These are static and apply to every
     * FrameConfig.
     */
    public static void setFrameLimits(int min, int max, int speed) {
        FrameConfig.minLimit = (byte) min;
        FrameConfig.maxLimit = (byte) max;
        FrameConfig.speed = speed;
    }

    public static void drawLayerAt(String layerId, int extraX, int extraY) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = (ByteCallback) layers.get(layerId);
        layer.config.draw(host, layer.x, layer.y, extraX, extraY);
    }

    /**
     * Same as the five-argument form with required set to true.
     */
    public static int createSprite(String name, String resourceId, int x, int y) {
        return createSprite(name, resourceId, x, y, true);
    }

    public static void drawResource(String id, int x, int y, int anchor) {
        Resource resource = ResourceCache.get(id, true);
        if (resource != null) {
            resource.draw(host, x, y, anchor);
        }
    }

    public static void setObjectState(String name, int first, int second) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).setState(first, second);
        }
    }

    /**
     * Unlike the four-argument form, a null resource is passed on to Resource.draw rather than
     * skipped.
     */
    public static void drawResource(String id, int x, int y, int anchor, boolean required) {
        Resource resource = ResourceCache.get(id, required);
        Resource.draw(host, resource, x, y, anchor);
    }

    /**
     * The sprite is disposed before its entry is removed.
     */
    public static void removeObject(String name, boolean unloadAssets) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).dispose(unloadAssets);
            objects.remove(name);
        }
    }

    public static void drawImagePart(String id, int x, int y, int srcX, int srcY, int width, int height, int transform, boolean required) {
        ImageResource image = ResourceCache.getImageResource(id, required);
        // The trailing 0 is the anchor passed to Resource.drawRegion.
        if (image != null) {
            Resource.drawRegion(host, image.getImage(required), srcX, srcY, width, height, transform, x, y, 0);
        }
    }

    /**
     * Any existing entry is dropped without calling release before the new layer takes the id.
     */
    public static void replaceLayerFromBytes(String layerId, int width, int height, byte[] data) {
        layers.remove(layerId);
        ByteCallback layer = new ByteCallback();
        layer.load(width, height, data);
        layers.put(layerId, layer);
    }

    public static void defineImageRegion(String regionName, String imageId, int x, int y, int width, int height) {
        Resource resource = ResourceCache.get(imageId, false);
        if (resource != null && resource instanceof ImageResource) {
            ((ImageResource) resource).defineRegion(regionName, x, y, width, height);
        }
    }

    /**
     * Returns -1 for an unknown layer, unlike the other layer getters, which return 0.
     */
    public static int getLayerValue(String layerId, int x, int y, int mode) {
        if (!layers.containsKey(layerId)) {
            return -1;
        }
        return layers.get(layerId).getValueAt(x, y, mode);
    }

    public static void drawImageRegion(String imageId, String regionName, int x, int y, int anchor, boolean required) {
        Resource resource = ResourceCache.get(imageId, required);
        Graphics graphics = host;
        if (graphics != null && resource != null && resource instanceof ImageResource) {
            ((ImageResource) resource).drawRegion(regionName, graphics, x, y, anchor);
        }
    }

    public static void loadResource(String id) {
        ResourceCache.load(id);
    }

    /**
     * Returns 2 if the name is taken, 1 if the resource is missing, 0 on success.
     */
    public static int createSprite(String name, String resourceId, int x, int y, boolean required) {
        if (objects.containsKey(name)) {
            return 2;
        }
        // A resource that is not an Animation2 makes the cast below throw ClassCastException.
        Resource resource = ResourceCache.get(resourceId, required);
        if (resource != null) {
            AnimatedSprite sprite = new AnimatedSprite((Animation2) resource, x, y);
            objects.put(name, sprite);
            return 0;
        }
        return 1;
    }

    public static void setObjectAnimation(String name, String animationId) {
        Object object = objects.get(name);
        if (object != null) {
            // Looked up with required false, and ignored unless it exists and is an Animation2.
            Resource resource = ResourceCache.get(animationId, false);
            if (resource != null && resource instanceof Animation2) {
                ((AnimatedSprite) object).setAnimation((Animation2) resource);
            }
        }
    }

    public static void setObjectState(String name, int first, int second, boolean flag) {
        Object object = objects.get(name);
        if (object != null) {
            ((AnimatedSprite) object).setState(first, second, flag);
        }
    }

    // Intentionally empty.
    public static void releaseResource(String id) {
    }

    // Intentionally empty.
    public static void setOption(int value) {
    }
}
