/*
 * Plays background music from a playlist of tracks that are both active and unlocked, and derives
 * the music volume. That volume is the preference volume times the dim, transition and platform
 * scales, clamped to 0–1, and zero when music is disabled or the game is paused. Track changes are
 * either immediate (playMusic) or transitions. A transition starts a fade-out on a timer; update,
 * which must be called every frame, notices the empty timer, switches tracks and fades in. When a
 * track finishes, its completion listener plays the next playlist entry, wrapping to the start.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.miriro.chroma.MyGame;

public class MusicSoundManager {
    private final String TAG = getClass().getSimpleName();
    private MyGame myGame;

    private ObjectSet<MusicManagerListener> listeners;

    /**
     * Assigned by other code; as static floats they start at 0, so music stays silent and sounds
     * report a zero scaler until they are set.
     */
    public static float musicVolumePlatformScale;
    public static float soundVolumePlatformScale;

    /**
     * Static and so shared by every instance; the dim scale moves between 0.25 and 1, the
     * transition scale between 0 and 1. The constructor resets both to 1.
     */
    private static float musicVolumeDimScale;
    private static float musicVolumeTransitionScale;

    private Timer musicDimVolumeTimer;
    private Timer musicTransitionVolumeTimer;

    /**
     * started true with ended false means a fade-out is running and the track switch is still
     * pending in actMusicTransition.
     */
    private boolean musicTransitionStarted;
    private boolean musicTransitionEnded;
    private boolean musicPaused;

    private Music music;
    private MusicTitle currentMusicTitle;
    private Array<MusicTitle> playlist;

    public MusicSoundManager(MyGame game) {
        myGame = game;
        musicVolumeDimScale = 1f;
        musicVolumeTransitionScale = 1f;
        musicTransitionStarted = false;
        musicTransitionEnded = true;
        musicDimVolumeTimer = new Timer();
        musicTransitionVolumeTimer = new Timer();
        playlist = new Array<>();
        listeners = new ObjectSet<>();
    }

    public void onGamePause() {
        musicPaused = true;
        refreshMusicVolume();
    }

    public void onGameResume() {
        musicPaused = false;
        refreshMusicVolume();
    }


    /**
     * The step and interval both scale with the starting level, so every fade takes 15 steps. From
     * 1 the step is 1/15 every 0.2 s, about 3 s in all; from 0.5 the interval is 0.1 s. The timer
     * runs the task once plus 15 repeats, and the clamp absorbs the extra step.
     */
    public void fadeOutMusic() {
        float initial = musicVolumeTransitionScale;
        float delta = initial / 15;
        // Clearing cancels any fade already running, so a fade-in and a fade-out never adjust the
        // scale together.
        musicTransitionVolumeTimer.clear();
        musicTransitionVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
            musicVolumeTransitionScale = MathUtils.clamp(musicVolumeTransitionScale- delta, 0, 1);
            refreshMusicVolume();
            }
        }, 0, 3 * initial / 15, 15);
    }
    /**
     * Mirror of the fade-out: from 0 each step adds 1/15 every 0.2 s, and from 1 the step is 0, so
     * nothing changes.
     */
    public void fadeInMusic() {
        float initial = musicVolumeTransitionScale;
        float delta = (1 - initial) / 15;
        musicTransitionVolumeTimer.clear();
        musicTransitionVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                musicVolumeTransitionScale = MathUtils.clamp(musicVolumeTransitionScale + delta, 0, 1);
                refreshMusicVolume();
            }
        }, 0,   3 * (1 - initial) / 15, 15);
    }

    public void dimMusic() {
        float initial = musicVolumeDimScale;
        float delta = (musicVolumeDimScale - 0.25f) / 15;
        // Paced so the full range from 1 down to 0.25 takes 0.6 s: dt = 0.6 × 0.75 / 0.75 / 15 =
        // 0.04 s per step. A shorter remaining distance gives a proportionally shorter fade.
        float dt = 0.6F * Math.abs((initial - 0.25f)) / 0.75f / 15;
        musicDimVolumeTimer.clear();
        musicDimVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
            musicVolumeDimScale = MathUtils.clamp(musicVolumeDimScale- delta, 0.25f, 1);
            refreshMusicVolume();
            }
        }, 0, dt, 15);
    }

    public void undimMusic() {
        float initial = musicVolumeDimScale;
        float delta = (1.0f - musicVolumeDimScale) / 15;
        float dt = 0.6F * Math.abs((1.0f - initial)) / 0.75f / 15;
        musicDimVolumeTimer.clear();
        musicDimVolumeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
            musicVolumeDimScale = MathUtils.clamp(musicVolumeDimScale+ delta, 0.25f, 1);
            refreshMusicVolume();
            }
        }, 0, dt, 15);
    }

    /**
     * Example: dim 0.25, transition 1 and platform 0.8 give 0.2; with a preference volume of 0.5
     * the track plays at 0.1.
     */
    public static float getMusicVolumeScaler() {
        return musicVolumeDimScale * musicVolumeTransitionScale * musicVolumePlatformScale;
    }

    public static float getSoundVolumeScaler() {
        return soundVolumePlatformScale;
    }

    public void refreshMusicVolume() {
        if (music != null)
            music.setVolume(myGame.preferences.isMusicEnabled() && ! musicPaused ? MathUtils.clamp(myGame.preferences.getMusicVolume() * getMusicVolumeScaler(), 0, 1) : 0);
    }
    /**
     * Picks the track: an empty playlist gives null, which stops the music; a requested track in
     * the playlist plays at once; if the current track was dropped, the lowest id plays; otherwise
     * the current track stays, and playMusic or transitionToMusic return early because the title
     * is unchanged.
     */
    public void refreshPlayList(int trackIdSelected, boolean skipTransition) {
        MusicTitle trackToPlay = getMusicFromTrackId(trackIdSelected);
        playlist.clear();

        for (MusicTitle m : MusicTitle.values()) {
            if (myGame.preferences.isTrackActive(m.getId()) && myGame.preferences.isTrackUnlocked(m.getId()))
                playlist.add(m);
        }

        // Sorting by id fixes both the playback order and which track first() returns, whatever
        // the enum declaration order is.
        playlist.sort((m1, m2) ->  Integer.compare(m1.getId(), m2.getId()));


        if (playlist.isEmpty()) {
            trackToPlay = null;
        }
        else if (trackToPlay != null && playlist.contains(trackToPlay, false)) {
            skipTransition = true;
        }
        else if (! playlist.contains(currentMusicTitle, false)) {
            trackToPlay = playlist.first();
        } else {
            trackToPlay = currentMusicTitle;
        }

        if (skipTransition)
            playMusic(trackToPlay);
        else
            transitionToMusic(trackToPlay);
    }

    public void playMusic(MusicTitle music) {
        Gdx.app.log(TAG, "Playing music: " + music);
        // Returning on the same title keeps a refresh from restarting the track that is already
        // playing.
        if (currentMusicTitle == music) return;
        musicTransitionStarted = false;
        musicTransitionEnded = true;

        currentMusicTitle = music;
        // Both fades are cancelled and the transition scale is reset to full. The dim scale stays
        // wherever its last fade left it.
        musicDimVolumeTimer.clear();
        musicTransitionVolumeTimer.clear();
        musicVolumeTransitionScale = 1;
        Gdx.app.log(TAG, "ON MUSIC CHANGE.");
        for(MusicManagerListener l : listeners) l.onChange();

        setMusicTo(currentMusicTitle);
    }

    public void transitionToMusic(MusicTitle music) {
        Gdx.app.log(TAG, "Transitioning to music: " + music);
        if (currentMusicTitle == music) return;
        musicTransitionStarted = true;
        musicTransitionEnded = false;

        // The title changes at once while the old track keeps playing and fading, so listeners
        // already see the new title; the audio switch happens later in actMusicTransition.
        currentMusicTitle = music;
        fadeOutMusic();
        Gdx.app.log(TAG, "ON MUSIC CHANGE.");
        for(MusicManagerListener l : listeners) l.onChange();
    }

    private void setMusicTo(MusicTitle newTitle) {
        if (music != null)
            music.stop();
        if (newTitle != null) {
            music = myGame.assets.manager.get(newTitle.descriptor);
            // With looping off the completion listener fires, and that listener drives playlist
            // advancement.
            music.setLooping(false);
            refreshMusicVolume();
            // The asset manager returns the same Music instance for a track each time, so stopping
            // first makes a repeated pick start from the beginning.
            music.stop();
            music.play();
            // Advance to the next track in the playlist when the current one ends
            music.setOnCompletionListener(completedMusic -> {
                if (playlist.isEmpty()) return;
                int idx = playlist.indexOf(currentMusicTitle, false);
                // Clearing the title stops playMusic's same-title check from returning early.
                // Example: in a one-track playlist idx is 0 and (0 + 1) % 1 = 0 replays it; if the
                // title is missing from the playlist, idx is -1 and the first track plays.
                currentMusicTitle = null;
                playMusic(playlist.get((idx + 1) % playlist.size));
            });
        }
    }

    private MusicTitle getMusicFromTrackId(int id) {
        for (MusicTitle m : MusicTitle.values()) {
            if (m.getId() == id) return m;
        }

        // An unknown id gives null, which refreshPlayList treats as no requested track.
        return null;
    }

    private void actMusicTransition(float delta) {
        // The transition timer becomes empty once the fade-out task has run all its repeats; the
        // switch to the pending title and the fade-in happen on the next update after that.
        if (musicTransitionStarted && !musicTransitionEnded && musicTransitionVolumeTimer.isEmpty()) {
            setMusicTo(currentMusicTitle);
            fadeInMusic();
            musicTransitionStarted = false;
            musicTransitionEnded = true;
        }
    }

    public enum MusicTitle{
        WINTER(Assets.MUSIC_WINTER, 0), ECHOS(Assets.MUSIC_ECHOS, 1),
        BE_WITH_YOU(Assets.MUSIC_BE_WITH_YOU,2),
        SOOTHING_SLEEP(Assets.MUSIC_SOOTHING_SLEEP, 3),
        YOGA_ELEMENT(Assets.MUSIC_YOGA_ELEMENTS,4);


        int id;

        MusicTitle(AssetDescriptor<Music> m, int id) {
            this.descriptor = m;
            // The id is the key passed to the track preferences and the playlist's sort key.
            this.id = id;
        }

        AssetDescriptor<Music> descriptor;

        public int getId() {
            return id;
        }
    }
    public MusicTitle getCurrentMusicTitle() {
        return currentMusicTitle;
    }

    public void update(float delta) {
       actMusicTransition(delta);
    }

    public void addListener(MusicManagerListener listener) {
        listeners.add(listener);
    }

    public interface MusicManagerListener {
        void onChange();
    }
}
