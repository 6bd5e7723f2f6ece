/*
 * Keeps two static name tables, objects for AnimatedSprite instances and layers for ByteCallback
 * map layers, and passes sound calls to the shared GameEngine and resource calls to
 * ResourceLoader. Sprites come from newSprite and leave through clearSprite or clearSprites.
 * Layers come from newMap, newBufferMap or resetBufferMap and leave through clearMap. Every
 * drawing call paints onto the Graphics stored by setHost, so setHost has to run before drawing.
 * Sprite or layer names that are not in the tables are ignored, or give a fallback value of 0, -1,
 * 2 or null instead of throwing.
 */
package priteRa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static facade over the engine, the resource cache, sprites and layers.
 */
public class GameApi {
    /**
     * Null until setHost is called; only the region drawPng checks it before drawing.
     */
    public static Graphics host;
    /**
     * A name maps to at most one sprite, because newSprite refuses a name that is already taken.
     */
    public static Hashtable<String, AnimatedSprite> objects = new Hashtable<>();
    /**
     * Layer ids map to map layers; newMap and newBufferMap leave an existing id untouched.
     */
    public static Hashtable<String, ByteCallback> layers = new Hashtable<>();
    /**
     * Fetched once when the class loads; every sound method below goes through it.
     */
    public static GameEngine engine = GameEngine.getInstance();

    /**
     * Returns 1 while the sprite is playing, 0 once it has stopped, and 2 when no object has this
     * name.
     */
    public static int isPlaying(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.playing ? 1 : 0;
        }
        return 2;
    }

    public static int getSpriteX(String name) {
        // Looks the name up twice; both lookups give 0 when the name is absent.
        return objects.get(name) != null ? objects.get(name).tileX : 0;
    }

    public static int getSpriteY(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.tileY;
        }
        return 0;
    }

    /**
     * Reads from the sprite's current animation index and returns 0 when the name is unknown; the
     * same holds for getSpriteBaseY, getSpriteFrameNum and getSpriteH.
     */
    public static int getSpriteBaseX(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAnimation().getOffsetX(sprite.getAction());
        }
        return 0;
    }

    public static int getSpriteBaseY(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAnimation().getOffsetY(sprite.getAction());
        }
        return 0;
    }

    public static int getSpriteFrameNum(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAnimation().getPartCount(sprite.getAction());
        }
        return 0;
    }

    public static int getSpriteH(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAnimation().getHeight(sprite.getAction());
        }
        return 0;
    }

    /**
     * Returns -1 when there is no object, so a real frame 0 stays distinguishable.
     */
    public static int getSpriteFrame(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getFrame();
        }
        return -1;
    }

    /**
     * Returns the current action index, which the base, size and frame getters also read; -1 when
     * absent.
     */
    public static int getSpriteSeries(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAction();
        }
        return -1;
    }

    public static int getSpriteW(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            return sprite.getAnimation().getWidth(sprite.getAction());
        }
        return 0;
    }

    public static void setSpriteX(String name, int v) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.tileX = v;
        }
    }

    public static void setSpriteY(String name, int v) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.tileY = v;
        }
    }

    public static void stopAllSound() {
        engine.stopAll();
    }

    public static void pauseSound() {
        engine.pause();
    }

    public static void resumeSound() {
        engine.resume();
    }

    public static void stopSound() {
        engine.stop();
    }

    public static int getSoundState() {
        return engine.getState();
    }

    /**
     * Registers an AssetEntry in ResourceLoader; this does not add anything to the objects table.
     */
    public static void addHttpResChannel(String name, String spec, int size) {
        AssetEntry entry = new AssetEntry();
        entry.set(name, spec, size);
        ResourceLoader.add(entry);
    }

    public static void moveSprite(String name, int x, int y) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.setTilePos(x, y);
        }
    }

    /**
     * Removes from ResourceLoader only; sprites in objects are removed through clearSprite.
     */
    public static void clearRes(String name) {
        ResourceLoader.removeCached(name);
    }

    public static void stopEffectSound(String name) {
        engine.stopEffect(name);
    }

    /**
     * Looks up with required set to false, while the size getters and the 4-argument drawPng pass
     * true.
     */
    public static boolean isResExist(String id) {
        return ResourceLoader.findResource(id, false) != null;
    }

    public static int getResWidth(String id, int selector) {
        return Resource.getWidth(ResourceLoader.findResource(id, true), selector);
    }

    /**
     * Releases every sprite while enumerating the keys, then empties the table in one step, so
     * nothing is removed during the enumeration.
     */
    public static void clearSprites(boolean unloadAssets) {
        Enumeration e = objects.keys();
        while (e.hasMoreElements()) {
            String id = (String) e.nextElement();
            objects.get(id).release(unloadAssets);
        }
        objects.clear();
    }

    public static void resetLayer(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).reload();
    }

    /**
     * Returns the layer config's maxFrame as it is; getBufferMapStartRow returns its minFrame.
     */
    public static int getBufferMapRectW(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).config.maxFrame;
    }

    public static void setMapOffX(String layerId, int x) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).x = x;
    }

    public static int getBufferMapStartRow(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).config.minFrame;
    }

    public static void setBaseActLevel(String layerId, int level) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).config.setEnabled(level);
    }

    /**
     * Returns without change when the id exists, so resetBufferMap is the way to replace a layer.
     */
    public static void newMap(String layerId, String mapId, int x, int y) {
        if (layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = new ByteCallback(ResourceLoader.requireLayer(mapId));
        // Cast to short before storing, so values outside -32768..32767 wrap; for example, 40000
        // becomes -25536. setMapOffX and setMapOffY store without this cast.
        layer.x = (short) x;
        layer.y = (short) y;
        layers.put(layerId, layer);
    }

    public static void drawMap(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = layers.get(layerId);
        if (layer != null) {
            layer.draw(host);
        }
    }

    public static void resetBufferImage(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).config.stop();
    }

    /**
     * align 0 draws with no offset; 2 shifts x, 1 shifts y and 3 shifts both.
     */
    public static void drawSprite(String objectId, int align) {
        AnimatedSprite sprite = objects.get(objectId);
        if (sprite != null) {
            int curAnim = sprite.getAction();
            Animation2 anim = sprite.getAnimation();
            int fullWidth = anim.getWidth(curAnim);
            int fullHeight = anim.getHeight(curAnim);
            int offsetX = 0;
            int offsetY = 0;
            int ax = anim.getOffsetX(curAnim);
            int ay = anim.getOffsetY(curAnim);
            if (align == 2 || align == 3) {
                // Width minus twice the anchor offset; for example, width 40 and offset 12 give
                // 16.
                offsetX = fullWidth - (ax << 1);
            }
            if (align == 1 || align == 3) {
                offsetY = fullHeight - (ay << 1);
            }
            sprite.drawAt(host, offsetX, offsetY, align);
        }
    }

    public static void playSound(String name, int v) {
        engine.play(name, v);
    }

    public static int getEffectSoundState(String name) {
        return engine.getEffectState(name);
    }

    public static void runActLayer(String layerId) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).config.start();
    }

    public static void setMapOffY(String layerId, int y) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).y = y;
    }

    public static int getMapW(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).config.width;
    }

    public static int getMapH(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).config.height;
    }

    public static int getVolume() {
        return engine.getVolume();
    }

    public static void runSprite(String name) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.update();
        }
    }

    public static void playEffectSound(String filename) {
        engine.playEffect(filename);
    }

    public static void setHost(Graphics g) {
        host = g;
    }

    public static void setResBufSize(int size) {
        ResourceLoader.setMaxSize(size);
    }

    public static int getResHeight(String id, int selector) {
        return Resource.getHeight(ResourceLoader.findResource(id, true), selector);
    }

    /**
     * Writes straight to the store's maxSize field.
     */
    public static void setRmsResChannelMaxSize(int size) {
        ResourceLoader.rmsStore.maxSize = size;
    }

    /**
     * Passes true; checkClearRes passes false for the same cache clear.
     */
    public static void clearRes() {
        ResourceLoader.clearCache(true);
    }

    public static int getMapOffX(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).x;
    }

    public static int getMapOffY(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).y;
    }

    public static void clearPngData() {
        ResourceLoader.dataStore.clear();
    }

    /**
     * Removes a present layer either way; unloadAssets only decides whether release runs first.
     */
    public static void clearMap(String layerId, boolean unloadAssets) {
        ByteCallback layer = layers.get(layerId);
        if (layer != null) {
            if (unloadAssets) {
                layer.release();
            }
            layers.remove(layerId);
        }
    }

    public static int getBufferMapStartCol(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        // The column comes from the layer itself, while the row comes from its config's minFrame.
        return layers.get(layerId).getFrame();
    }

    public static int getEffectSoundVolume() {
        return engine.getEffectVolume();
    }

    public static void init() {
        ResourceLoader.init();
    }

    /**
     * Insertion sort by tileY, ascending. Null ids and names not in objects are dropped; an id
     * given twice appears twice.
     */
    public static String[] sortSprite(String[] rawIds) {
        Vector sorted = new Vector();
        for (int i = 0; i < rawIds.length; i++) {
            if (rawIds[i] != null) {
                AnimatedSprite sprite = objects.get(rawIds[i]);
                if (sprite != null) {
                    boolean inserted = false;
                    int j = 0;
                    while (true) {
                        if (j < sorted.size()) {
                            // Inserts only before a strictly greater y, so equal y values keep
                            // their input order. For example, a(y=5), b(y=2), c(y=5) gives b, a,
                            // c.
                            if (getSpriteY((String) sorted.elementAt(j)) > sprite.tileY) {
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
        // May be shorter than rawIds because of the entries that were dropped.
        String[] result = new String[sorted.size()];
        for (int i2 = 0; i2 < sorted.size(); i2++) {
            result[i2] = (String) sorted.elementAt(i2);
        }
        return result;
    }

    public static void closeLoadingList() {
        ResourceLoader.requestClear();
    }

    public static void setVolume(int volume) {
        engine.setVolume(volume);
    }

    public static boolean isRmsChannelSpaceFull() {
        return EngineFlags.ready;
    }

    public static int getBufferMapRectH(String layerId) {
        if (!layers.containsKey(layerId)) {
            return 0;
        }
        return layers.get(layerId).getSize();
    }

    public static void checkClearRes() {
        ResourceLoader.clearCache(false);
    }

    public static void clearAllImg() {
        ResourceLoader.releaseAll(true);
    }

    public static void checkClearAllImg() {
        ResourceLoader.releaseAll(false);
    }

    /**
     * Passes all arguments to ResourceLoader.fetchBytes and returns its result unchanged.
     */
    public static byte[] getData(String url, String file, String key, boolean force) {
        return ResourceLoader.fetchBytes(url, file, key, force);
    }

    public static short[][] getBufferReqDatas(String layerId) {
        if (!layers.containsKey(layerId)) {
            return null;
        }
        return layers.get(layerId).config.getData();
    }

    public static short[][] getBufferMapCacheRects(String layerId) {
        if (!layers.containsKey(layerId)) {
            return null;
        }
        return layers.get(layerId).getMap();
    }

    /**
     * A static setting on TileLayer2, shared by every layer and not tied to one id.
     */
    public static void setBufferMapWapBaseInfo(short[] tileIds) {
        TileLayer2.setTileIds(tileIds);
    }

    public static void setLevelShowInfo(String layerId, int row, boolean enabled) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        layers.get(layerId).config.setFlagAt(row, enabled);
    }

    /**
     * Returns true when the id already existed and nothing was loaded, and false when a new layer
     * was created and loaded.
     */
    public static boolean newBufferMap(String layerId, int width, int height, byte[] data) {
        if (layers.containsKey(layerId)) {
            return true;
        }
        ByteCallback layer = new ByteCallback();
        layer.load(width, height, data);
        layers.put(layerId, layer);
        return false;
    }

    public static void recieveBufferMapData(String layerId, byte[] data) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = layers.get(layerId);
        // Data is ignored until the layer reports isLoaded.
        if (!layer.isLoaded()) {
            return;
        }
        layer.onData(data);
    }

    public static void addToLayer(String layerId, int layerRow, String objectId, int flip) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        AnimatedSprite sprite = objects.get(objectId);
        // An unknown sprite name is skipped, even when the layer exists.
        if (sprite != null) {
            layers.get(layerId).config.attach(layerRow, sprite, flip);
        }
    }

    public static void setEffectSoundVolume(int v) {
        engine.setEffectVolume(v);
    }

    /**
     * Block width and height in pixels and the number of blocks kept in cache, of every streamed
     * map.
     */
    public static void setBufferMapBaseInfo(int blockWidth, int blockHeight, int cacheLimit) {
        FrameConfig.blockPixelWidth = blockWidth;
        FrameConfig.blockPixelHeight = blockHeight;
        FrameConfig.cacheLimit = cacheLimit;
    }

    public static void drawActLayer(String layerId, int width, int height) {
        if (!layers.containsKey(layerId)) {
            return;
        }
        ByteCallback layer = layers.get(layerId);
        // Draws at the layer's stored offsets, which setMapOffX and setMapOffY change.
        layer.config.draw(host, layer.x, layer.y, width, height);
    }

    public static int newSprite(String name, String resourceId, int x, int y) {
        // Same as the 5-argument form with required set to true.
        return newSprite(name, resourceId, x, y, true);
    }

    public static void drawPng(String id, int x, int y, int anchor) {
        // Draws only when the resource is found; the 5-argument form passes a possibly null
        // resource to Resource.drawResource.
        Resource resource = ResourceLoader.findResource(id, true);
        if (resource != null) {
            resource.draw(host, x, y, anchor);
        }
    }

    public static void playSprite(String name, int action, int loops) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.play(action, loops);
        }
    }

    public static void drawPng(String id, int x, int y, int anchor, boolean required) {
        Resource resource = ResourceLoader.findResource(id, required);
        Resource.drawResource(host, resource, x, y, anchor);
    }

    public static void clearSprite(String name, boolean unloadAssets) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            sprite.release(unloadAssets);
            objects.remove(name);
        }
    }

    public static void drawPng(String id, int x, int y, int srcX, int srcY, int width, int height, int transform, boolean required) {
        // The required flag is passed both to the media lookup and to getTexture.
        Sprite image = ResourceLoader.getMedia(id, required);
        // The trailing 0 is the anchor that Resource.drawSprite passes to Graphics.drawRegion.
        if (image != null) {
            Resource.drawSprite(host, image.getTexture(required), srcX, srcY, width, height, transform, x, y, 0);
        }
    }

    /**
     * Replaces any layer under this id unconditionally, unlike newBufferMap.
     */
    public static void resetBufferMap(String layerId, int width, int height, byte[] data) {
        layers.remove(layerId);
        ByteCallback layer = new ByteCallback();
        layer.load(width, height, data);
        layers.put(layerId, layer);
    }

    public static void newPngImage(String regionName, String imageId, int x, int y, int width, int height) {
        Resource resource = ResourceLoader.findResource(imageId, false);
        // Only Sprite resources get the named region; the region drawPng later draws it by
        // regionName.
        if (resource != null && resource instanceof Sprite) {
            ((Sprite) resource).defineTexture(regionName, x, y, width, height);
        }
    }

    public static int runMap(String layerId, int x, int y, int mode) {
        if (!layers.containsKey(layerId)) {
            return -1;
        }
        // Returns -1 for an unknown layer; otherwise x, y and mode go to getValueAt.
        return layers.get(layerId).getValueAt(x, y, mode);
    }

    public static void drawPng(String imageId, String regionName, int x, int y, int anchor, boolean required) {
        Resource resource = ResourceLoader.findResource(imageId, required);
        if (host != null && resource != null && resource instanceof Sprite) {
            ((Sprite) resource).drawNamed(regionName, host, x, y, anchor);
        }
    }

    public static void clearImg(String id) {
        ResourceLoader.releaseMedia(id);
    }

    /**
     * Returns 2 if the name is taken, 1 if the resource is missing, 0 on success.
     */
    public static int newSprite(String name, String resourceId, int x, int y, boolean required) {
        if (objects.containsKey(name)) {
            return 2;
        }
        Resource resource = ResourceLoader.findResource(resourceId, required);
        if (resource != null) {
            // The resource is cast to Animation2 without a check, so resourceId has to name an
            // animation resource.
            AnimatedSprite sprite = new AnimatedSprite((Animation2) resource, x, y);
            objects.put(name, sprite);
            return 0;
        }
        return 1;
    }

    public static void setSpriteInfo(String name, String animationId) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            Resource resource = ResourceLoader.findResource(animationId, false);
            // The sprite keeps its current animation unless the id resolves to an Animation2.
            if (resource != null && resource instanceof Animation2) {
                sprite.setAnimation((Animation2) resource);
            }
        }
    }

    public static void showFrame(String name, int action, int frame, boolean keepPlaying) {
        AnimatedSprite sprite = objects.get(name);
        if (sprite != null) {
            // keepPlaying is passed on to setActionFrame together with the action and frame.
            sprite.setActionFrame(action, frame, keepPlaying);
        }
    }

    // Intentionally empty.
    public static void clearPngData(String id) {
    }

    // Intentionally empty.
    public static void noopInt(int value) {
    }
}
