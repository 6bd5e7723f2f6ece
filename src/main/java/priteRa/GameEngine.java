package priteRa;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.Hashtable;

/**
 * The sound engine of the pages (BaseRes sound natives): one music track and any number of named
 * effects, each a MediaPlayer on a sound file of the assets (the name is its asset path).
 * Volumes are 0-100. States: 0 stopped, 1 playing, 2 paused.
 */
public class GameEngine {
    public static GameEngine instance;
    public static Activity activity;

    public MediaPlayer music;
    public int musicState = 0;
    public int volume = 100;
    public int effectVolume = 100;
    public Hashtable<String, MediaPlayer> effects = new Hashtable<String, MediaPlayer>();

    public static synchronized GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    /** A prepared player of the asset, or null when it cannot be opened. */
    static MediaPlayer open(String name, int volume) {
        try {
            AssetFileDescriptor fd = activity.getAssets().openFd(name);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.prepare();
            player.setVolume(volume / 100f, volume / 100f);
            return player;
        } catch (Exception e) {
            Logger.logDebug("sound " + name + ": " + e);
            return null;
        }
    }

    /** Plays the music track name from its start; a negative loops repeats it until stopped. */
    public void play(String name, int loops) {
        stop();
        music = open(name, volume);
        if (music != null) {
            music.setLooping(loops < 0);
            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    musicState = 0;
                }
            });
            music.start();
            musicState = 1;
        }
    }

    public void pause() {
        if (music != null && musicState == 1) {
            music.pause();
            musicState = 2;
        }
    }

    public void resume() {
        if (music != null && musicState == 2) {
            music.start();
            musicState = 1;
        }
    }

    public void stop() {
        if (music != null) {
            music.release();
            music = null;
        }
        musicState = 0;
    }

    public void stopAll() {
        stop();
        for (String name : new java.util.ArrayList<String>(effects.keySet())) {
            stopEffect(name);
        }
    }

    public int getState() {
        return musicState;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int v) {
        volume = v;
        if (music != null) {
            music.setVolume(v / 100f, v / 100f);
        }
    }

    public int getEffectVolume() {
        return effectVolume;
    }

    public void setEffectVolume(int v) {
        effectVolume = v;
    }

    public void playEffect(String name) {
        stopEffect(name);
        MediaPlayer player = open(name, effectVolume);
        if (player != null) {
            effects.put(name, player);
            player.start();
        }
    }

    public void stopEffect(String name) {
        MediaPlayer player = effects.remove(name);
        if (player != null) {
            player.release();
        }
    }

    /** 1 while the effect plays, else 0. */
    public int getEffectState(String name) {
        MediaPlayer player = effects.get(name);
        return player != null && player.isPlaying() ? 1 : 0;
    }
}
