/*
 * Loads, caches and derives numbered resources, all through static state. init must run first: it
 * installs a SocketStore, opens the EngineFlags record store and starts one background loader
 * thread. findResource answers from the in-memory table, may load synchronously, and otherwise
 * queues the id for that thread. loadResource tries, in order, a bundled .dat file, the record
 * store, a finished HTTP response, then the ResourceStore. run() also drains a separate queue of
 * raw file fetches and a one-shot byte callback. Ids wider than 17 bits name a frame or mirror
 * variant derived from a base sprite.
 */
package priteRa;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class ResourceLoader implements Runnable {
	public static Activity activity;
	/**
	 * Default points at a local server; add() replaces it.
	 */
	public static String baseUrl = "http://127.0.0.1:18090/res/";
	public static String dataDir = "data/";

	public static void setActivity(Activity act) {
		activity = act;
	}

	/**
	 * Ids become their decimal string, the key used by the resources table.
	 */
	public static Resource getResource(int rid, boolean require) {
		return findResource(rid + "", require);
	}

	public static ResourceStore store;
	public static HttpFetcher httpLoader;
	public static EngineFlags rmsStore;
	public static boolean running = true;
	/**
	 * Keyed by decimal id string; derived variants are stored under their full request id,
	 * separate from their base.
	 */
	public static Hashtable<String, Resource> resources = new Hashtable<>();
	public static int cacheSize = 0;
	/**
	 * Measured in texture pixels: isCacheFull sums width times height.
	 */
	public static int maxCacheSize = 10 * 1024 * 1024;
	/** How long (ms) findResource(id, true) waits for a missing id before it gives up. */
	public static long requireTimeout = 60000;

	/**
	 * Ids waiting for the loader thread, served head-first.
	 */
	public static Vector<String> pendingIds = new Vector<>();
	public static Thread loaderThread = null;
	public static Object lock = new Object();
	/**
	 * Set by requestClear; the loader thread empties the queues it touched in that pass, then
	 * resets the flag at the end of the pass.
	 */
	public static boolean clearPending;
	/**
	 * Delivered by the loader thread once both callback and data are set, then both are cleared
	 * and done is marked.
	 */
	public static ByteCallback pendingCallback;
	public static byte[] pendingData;

	public static void init() {
		setStore(new SocketStore(baseUrl));
		httpLoader = null;

		rmsStore = new EngineFlags();
		rmsStore.open("res_Rms", 1024000);
		running = true;
		// Repeated init calls do not start a second loader thread.
		if (loaderThread == null) {
			loaderThread = new Thread(new ResourceLoader());
			loaderThread.start();
		}
	}
	public static void releaseRms(int rmsVersion) {
		if (rmsStore != null) {
			rmsStore.release(rmsVersion);
		}
	}
	/** A resource channel: records missing locally are fetched from its base URL. */
	public static void add(AssetEntry entry) {
		baseUrl = entry.spec;
		// With httpLoader set, loadResource downloads through HTTP instead of the store.
		httpLoader = new HttpFetcher(entry.size);
	}

	public static void setStore(ResourceStore value) {
		if (store != null) {
			store.close();
		}
		store = value;
	}

	public static FrameConfig requireLayer(String id) {
		return findLayer(id, true);
	}

	public static Resource getCachedById(int id) {
		return getCached(id + "");
	}

	public static Resource getCached(String id) {
		return resources.get(id);
	}

	public static Sprite getMediaById(int id, boolean require) {
		return getMedia(id + "", require);
	}

	public static Sprite getMedia(String id, boolean require) {
		Resource rc = findResource(id, require);
		if (rc != null) {
			return (Sprite) rc;
		}
		return null;
	}

	public static void putCachedById(int id, Resource sp) {
		putCached(id + "", sp);
	}

	public static void putCached(String id, Resource sp) {
		// Any earlier Sprite under the same id is released before the new entry is stored.
		removeCached(id);
		resources.put(id, sp);
	}

	public static void removeCached(String id) {
		Resource sp = resources.get(id);
		if (sp != null) {
			if (sp instanceof Sprite) {
				((Sprite) sp).release();
			}
			resources.remove(id);
		}
	}

	public static void removeCachedById(int id) {
		removeCached(id + "");
	}

	/**
	 * Unlike removeCached, the entry stays in the table.
	 */
	public static void releaseMedia(String id) {
		Resource sp = resources.get(id);
		if (sp != null && sp instanceof Sprite) {
			((Sprite) sp).release();
		}
	}

	public static void releaseAll(boolean force) {
		// Without force, does nothing until the texture pixel total reaches maxCacheSize.
		if (!force && !isCacheFull())
			return;
		Sprite sp;
		Enumeration<Resource> e = resources.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o != null && o instanceof Sprite) {
				sp = (Sprite) o;
				sp.release();
			}
		}
		// After each sprite is released, every shared texture is recycled and the texture cache
		// emptied.
		for (Bitmap2 texture : Sprite.textureCache.values()) {
			if (texture != null) {
				texture.recycle();
			}
		}
		Sprite.textureCache.clear();
	}

	public static void clearCache(boolean force) {
		// clearCache(false) acts only when isCacheFull holds, then behaves as a forced clear.
		if (!force)
			force = isCacheFull();
		if (force) {
			releaseAll(force);
			resources.clear();
			System.gc();
			cacheSize = 0;
		}
	}

	public static void requestClear() {
		clearPending = true;
	}

	public static boolean isCacheFull() {
		int size = 0;
		for (Map.Entry<String, Bitmap2> entry : Sprite.textureCache.entrySet()) {
			Bitmap2 value = entry.getValue();
			if (value != null) {
				// One 1024 x 1024 texture adds 1,048,576; ten of them reach the default limit of
				// 10,485,760.
				size += value.getWidth() * value.getHeight();
			}
		}
		if (size >= maxCacheSize) {
			return true;
		} else {
			return false;
		}
	}

	public static void setMaxSize(int size) {
		maxCacheSize = size;
	}

	/**
	 * Four parallel vectors, indexed together; element 0 is the fetch being worked on.
	 */
	public static Vector<String> pendingUrls = new Vector<>();
	public static Vector<String> pendingFiles = new Vector<>();
	public static Vector<String> pendingFileKeys = new Vector<>();
	public static Vector<Long> pendingTimes = new Vector<>();
	public static Hashtable<String, byte[]> dataStore = new Hashtable<>();

	public static long idleTime = 0;

	public static byte[] getBytes(String key) {
		return dataStore.get(key);
	}

	/**
	 * Bytes fetched earlier are handed out once and removed from dataStore. With force, the store
	 * is fetched synchronously; otherwise the key is queued once and null is returned until the
	 * loader thread has the bytes.
	 */
	public static byte[] fetchBytes(String url, String filename, String key, boolean force) {
		byte[] bs = null;
		if (url == null || filename == null || key == null) {
			return null;
		}
		bs = getBytes(key);
		if (bs == null) {
			if (force) {
				if (store != null) {
					store.fetch(url, filename, key, true);
					bs = store.getBytes(key);
					if (bs != null) {
						store.remove(key);
					}
				}
			} else {
				if (!pendingFileKeys.contains(key)) {
					pendingUrls.addElement(url);
					pendingFiles.addElement(filename);
					pendingFileKeys.addElement(key);
					// A time of 0 makes the first attempt immediate, since now minus 0 exceeds
					// 60000.
					pendingTimes.addElement(new Long(0));
				}
			}
		} else {
			dataStore.remove(key);
		}
		return bs;
	}

	public void run() {
		Resource imgg;
		String reqId;
		while (running) {
			if (pendingCallback != null) {
				if (pendingData != null) {
					pendingCallback.onData(pendingData);
					pendingCallback.done = true;
					pendingCallback = null;
					pendingData = null;
				}
			}
			if (pendingIds.size() > 0) {
				reqId = pendingIds.elementAt(0);
				imgg = loadResource(reqId, false, false);
				if (imgg != null) {
					// Only a successful load dequeues the id; otherwise it stays at the head and
					// is retried next pass.
					pendingIds.remove(reqId);
				}
				if (clearPending) {
					pendingIds.removeAllElements();
				}
				ThreadUtil.sleep(50);
			}
			if (pendingFileKeys.size() > 0) {
				if (store == null) {
					ThreadUtil.sleep(100);
				} else {
					long time = pendingTimes.elementAt(0);
					// The head waits 60 seconds after a failed attempt and blocks the keys behind
					// it; continue also skips the clearPending reset.
					if ((System.currentTimeMillis() - time) < 60000) {
						ThreadUtil.sleep(100);
						continue;
					}

					String url = pendingUrls.elementAt(0);
					String file = pendingFiles.elementAt(0);
					String key = pendingFileKeys.elementAt(0);
					store.fetch(url, file, key, false);
					byte[] bs = store.getBytes(key);
					if (bs != null) {
						dataStore.put(key, bs);
						pendingUrls.removeElementAt(0);
						pendingFiles.removeElementAt(0);
						pendingFileKeys.removeElementAt(0);
						pendingTimes.removeElementAt(0);
						store.remove(key);
					} else {
						pendingTimes.setElementAt(new Long(System.currentTimeMillis()), 0);// retry after 60 seconds
					}
					if (clearPending) {
						pendingUrls.removeAllElements();
						pendingFiles.removeAllElements();
						pendingFileKeys.removeAllElements();
						pendingTimes.removeAllElements();
					}

					ThreadUtil.sleep(50);
				}
			} else {
				ThreadUtil.sleep(100);
				// Each idle pass is about 100 ms, so past 600 passes the SocketStore is flushed on
				// every idle pass; socket downloads reset the counter.
				idleTime++;
				if (store != null) {

					if (store instanceof SocketStore) {
						if (idleTime > 600) {
							((SocketStore) store).flush();
						}
					}
				}
			}
			// A requestClear arriving later in a pass can be dropped here without clearing
			// anything.
			clearPending = false;
		}
	}

	public static FrameConfig findLayer(String id, boolean require) {
		Resource rc = findResource(id, require);
		if (rc != null) {
			return (FrameConfig) rc;
		}
		return null;
	}

	public static Resource findResource(String id, boolean require) {
		if (id == null) {
			return null;
		}
		Resource rc = getCached(id);
		if (rc != null) {
			return rc;
		}
		// A required load first tries the local sources synchronously, without network.
		if (require) {
			rc = loadResource(id, require, true);
			if (rc != null) {
				return rc;
			}
		}
		// Non-required lookups are not queued once cacheSize exceeds the limit by more than 10000.
		if (!require && maxCacheSize + 10000 < cacheSize) {
			return null;

		}
		if (!pendingIds.contains(id)) {
			pendingIds.addElement(id);
			Logger.logDebug("add reqId" + id);
		}
		long startTime = 0;
		if (require) {
			startTime = System.currentTimeMillis();
			// Other threads poll the cache every 50 ms; the loader thread loads directly, since it
			// is the one that serves the queue and would otherwise wait forever.
			while (getCached(id) == null) {
				if (System.currentTimeMillis() - startTime > requireTimeout) {

					Logger.logDebug("异常，主线程载入资源超时：" + id);

					Logger.logDebug("资源下载超时，请退出重登并检查网络!" + id);
					return null;
				}
				if (Thread.currentThread() == ResourceLoader.loaderThread) {

					loadResource(id, require, false);
				} else {
					ThreadUtil.pause(50);
				}
			}
			rc = getCached(id);
			return rc;
		}
		return null;
	}

	public static Resource loadResource(String reqId, boolean require, boolean sync) {
		Resource rc = getCached(reqId);
		if (rc != null) {
			return rc;
		}
		boolean fromCache = false;
		DataInputStream dis = null;

		// the request id keeps the base resource id in its low 17 bits
		int id, frame = -1, mir = 0;
		// Example: 8650852 is (1 << 23) | (2 << 17) | 100, giving frame 2, mirror 1 and base id
		// 100. Non-numeric ids throw NumberFormatException.
		int rid = Integer.parseInt(reqId);
		frame = ((rid >> 17) & 0x3F); 
		mir = (rid >> 23) & 0x3F;
		// Frame 0 becomes -1, 63 becomes 0; 1 to 62 stay as they are.
		if (frame == 0) {
			frame = -1; // stands for ff,default
		} else if (frame == 63) {// ff
			frame = 0;
		}
		id = rid & 0x1FFFF;
		boolean derive = false;
		if (id != rid) {
			derive = true;
		}
		if (derive) {
			// The base is fetched first, possibly re-entering findResource; a derivable base
			// returns the variant at once.
			Resource sp = getResource(id, require);
			if (sp != null) {

				sp = deriveResource(sp, rid, frame, mir);
				if (sp != null) {
					return sp;
				}

			}
		}
		// The lock serializes opening the local file and reading the record store.
		synchronized (lock) {
			InputStream is = null;

			try {
				is = ScriptEngine.open(dataDir + id + ".dat");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (is != null) {
				fromCache = true;
				dis = new DataInputStream(is);
			}

			if (fromCache == false) {
				if (rmsStore != null) {
					Resource item = rmsStore.load(id);
					if (item != null) {
						// Record-store hits cache the base under its own id before any variant is
						// derived.
						item.loaded = true;
						putCachedById(id, item);
						if (derive) {
							item = deriveResource(item, rid, frame, mir);
							if (item != null) {
								item.loaded = true;
							}
						}

						try {
							if (is != null) {
								is.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return item;
					}
				}
			}
		}
		if (!sync) {
			if (dis == null && httpLoader != null) {
				// Only non-sync calls consume a finished HTTP response, so a required sync call
				// never takes one.
				if (!httpLoader.busy() && httpLoader.getResponse() != null) {
					byte[] bs = httpLoader.takeResponse();
					if (bs != null) {
						dis = new DataInputStream(new ByteArrayInputStream(bs));
					}
				}
			}
		}

		if (dis != null) {

			try {
				rc = Resource.readResource(dis);

				if (rc != null) {
					// loaded is true only when the bytes came from the bundled file.
					rc.loaded = fromCache;

					putCachedById(rc.id, rc);
					// The id inside the data decides; a variant is derived only when it equals the
					// base id.
					if (rc.id == id && derive) {
						rc = deriveResource(rc, rid, frame, mir);
						if (rc != null) {

							rc.loaded = fromCache;
						}
					}

				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// a derived resource may already be cached from the local bytes
		rc = getCachedById(rid);
		// Bytes the store already holds are saved to the record store before the resource is
		// taken.
		if (!sync && rc == null && store != null) {
			byte[] bs = store.readBytesById(id);
			if (bs != null) {
				rmsStore.save(id, bs);
			}
			rc = store.getResourceById(id);
			if (rc != null) {
				putCachedById(rc.id, rc);
				store.removeById(id);
				if (rc.id == id && derive) {
					rc = deriveResource(rc, rid, frame, mir);
					if (rc != null) {
						rc.loaded = fromCache;
					}
				}
			}
		}
		// Only an exact match for the requested id returns here; a bare base falls through to
		// downloading.
		if (rc != null && rc.id == rid) {
			return rc;
		}
		if (!sync) {
			if (httpLoader != null) { // download use local server
				if (httpLoader.busy()) {
					// A busy fetcher makes required callers wait and optional callers return null
					// to retry later.
					if (require) {
						while (httpLoader.busy()) {
							ThreadUtil.pause(50);
						}
					} else {
						return null;
					}
				}
				boolean getState = httpLoader.startGet(baseUrl + id + ".dat");
				if (getState) {
					if (require) {
						while (httpLoader.busy()) {
							if (Thread.currentThread() == ResourceLoader.loaderThread) {
								ThreadUtil.sleep(50);
							} else {
								ThreadUtil.pause(50);
							}
						}
						if (httpLoader.getResponse() == null) {
							if (Thread.currentThread() == ResourceLoader.loaderThread) {
								return null;
							} else {
								Logger.logDebug("主线程下载资源，不允许返回非空，强制下载！");
							}
						}
						// Re-enters findResource, which waits until a non-sync loadResource has
						// cached the response.
						return getResource(rid, true);
					}
				} else {
					Logger.logDebug("异常，HTTP下载启动失败！请检查是否有多线程调用readRes存在");
					Logger.logDebug("资源同步异常，请退出重登!");
				}
				return null;
			} else if (store != null) { // download use socket server
				// The flag is true when called off the loader thread; resetting idleTime postpones
				// the idle flush.
				store.prefetch(id, Thread.currentThread() != ResourceLoader.loaderThread);
				idleTime = 0;

				byte[] bs = store.readBytesById(id);
				if (bs != null) {
					rmsStore.save(id, bs);
				}
				rc = store.getResourceById(id);
				if (rc != null) {
					putCachedById(rc.id, rc);

					store.removeById(id);
					if (rc.id == rid) {
						return rc;
					} else if (rc.id == id && derive) {
						rc = deriveResource(rc, rid, frame, mir);
						if (rc != null) {

							rc.loaded = fromCache;
							return rc;
						}
					}
				}
				if (!require) {
					return null;
				}
				// Required loads keep polling the store every 50 ms for up to 25 seconds, then
				// drop the id from the store.
				long st = System.currentTimeMillis();
				rc = null;
				while (true) {
					if ((rc != null) || (System.currentTimeMillis() - st > 25000)) {// 25秒超次并移除
						break;
					}

					bs = store.readBytesById(id);
					if (bs != null) {
						rmsStore.save(id, bs);
					}
					rc = store.getResourceById(id);
					if (rc != null) {
						putCachedById(rc.id, rc);
						store.removeById(id);
						if (rc.id == rid) {
							return rc;
						} else if (rc.id == id && derive) {
							rc = deriveResource(rc, rid, frame, mir);
							if (rc != null) {

								rc.loaded = fromCache;
							}
						}
						return rc;
					}
					if (Thread.currentThread() == ResourceLoader.loaderThread) {
						ThreadUtil.sleep(50);
					} else {
						ThreadUtil.pause(50);
					}
				}
				store.removeById(id);
				Logger.logDebug("socket 载入资源超时移除ID：" + id);
			}

		}
		return null;
	}

	/**
	 * Derives variants only from Sprites of type 1 (mirror only) or 13 (frame and mirror), sharing
	 * size and parent and caching under the new id; any other input, or a sprite already carrying
	 * that id, returns null.
	 */
	public static Resource deriveResource(Resource sp, int id, int frame, int mir) {
		if (sp != null) {
			if (sp.id != id) {
				if (sp instanceof Sprite) {
					Sprite ssp = (Sprite) sp;
					byte type = ssp.type;
					if (type == 1) {
						Sprite derived = new Sprite(6);
						derived.width = ssp.width;
						derived.height = ssp.height;
						derived.mirror = (byte) mir;
						derived.id = id;
						derived.parent = ssp;
						putCachedById(id, derived);
						return derived;
					}
					if (type == 13) {
						Sprite derived = new Sprite(5);
						derived.width = ssp.width;
						derived.height = ssp.height;
						derived.frameIndex = frame;
						derived.mirror = (byte) mir;
						derived.id = id;
						derived.parent = ssp;
						putCachedById(id, derived);
						return derived;
					}
				}
			}
		}
		return null;
	}

	public static void update() {
	}
}
