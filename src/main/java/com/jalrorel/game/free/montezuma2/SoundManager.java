/*
 * Plays the game's sounds through one MediaPlayer subclass per sound file; the constructor creates
 * and prepares all of them. Playing seeks to the start, and the seek-complete callback starts the
 * player. The completion callback seeks again to repeat a looped sound. The manager registers for
 * application status changes: onStop pauses every player, and onStart replays the last requested
 * sound. The static flags SoundIsOn, VibraIsOn and bPause are shared by all instances.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

final public class SoundManager implements AppCtrl.ApplicationStatusListener {

    private static final String DEBUG_TAG = "SOUND_MANAGER";
    private static final boolean STOP_STARTED = false;

    /**
     * Playback is a chain of callbacks: play seeks to 0, onSeekComplete starts the player, and
     * onCompletion seeks again while loops remain.
     */
    private class MediaPlayerAdequate extends MediaPlayer implements
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

        private static final String DEBUG_TAG = "M_P_A";

        /**
         * -1 repeats forever, and a value above 1 counts the remaining plays.
         */
        public int loops = 1;
        public boolean stateReady = false;
        public boolean stateStoped = false;

        public MediaPlayerAdequate(AssetFileDescriptor afd) throws IOException {
            super();
            try {
                setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                setOnSeekCompleteListener(this);
                setOnCompletionListener(this);
                setOnPreparedListener(this);
                prepare();
            } catch (IOException e) {
                // On failure the native player is released before the exception is rethrown.
                release();
                throw e;
            } catch (RuntimeException e) {
                release();
                throw e;
            }
        }

        public void play(int loops) {
            // Requests are ignored until onPrepared has set stateReady, and also while the
            // application is paused.
            if (stateReady && !SoundManager.bPause) {
                this.loops = loops;
                this.stateStoped = false;
                seekTo(0);
            }
        }

        public void onSeekComplete(MediaPlayer mp) {
            // stateStoped lets stop() or onStop cancel a start that is still waiting on a seek.
            if (!stateStoped) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }

                try {
                    mp.start();
                } catch (Exception e) {
                }

                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
        }

        public void onCompletion(MediaPlayer mp) {
            // With loops=3 the sound plays three times: the first completion decrements to 2 and
            // seeks, the second to 1 and seeks, and the third stops. loops=1 plays once.
            if ((loops > 1 || loops == -1) && !stateStoped) {
                if (loops > 1) {
                    loops--;
                }
                mp.seekTo(0);
            }
        }

        public void onPrepared(MediaPlayer mp) {
            stateReady = true;
        }

        public void release() {
            stateReady = false;
            super.release();
        }
    }

    public MediaPlayerAdequate[] players;

    /**
     * Tried in this order for each sound name.
     */
    private static String[] FILE_EXTENSIONS = {".ogg", ".mp3", ".mid"};
    public static boolean SoundIsOn = false;
    public static boolean VibraIsOn = false;
    private static Vibrator vibrator = null;
    private static boolean bPause = false;

    /**
     * The last request is remembered so onStart can resume it.
     */
    private static int iLastSoundIndex = -1;
    private static int iLastLoopCount = -1;

    public SoundManager(String[] soundFileNames, int size) {
        this(null, null, soundFileNames, size, false);
    }

    public SoundManager(MIDlet midlet, Canvas canvas, String[] soundFileNames, int size, boolean loop) {
        AppCtrl.addApplicationStatusListener(this);

        players = new MediaPlayerAdequate[soundFileNames.length];
        for (int i = 0; i < soundFileNames.length; i++) {
            // A slot stays null when no file with any of the extensions yields a player.
            players[i] = createPlayer(soundFileNames[i]);
        }
        vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void destroy() {
        AppCtrl.removeApplicationStatusListener(this);
        vibrator = null;
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].release();
                    players[i] = null;
                }
            }
            players = null;
        }
    }

    public MediaPlayerAdequate createPlayer(String fileName) {
        AssetFileDescriptor afd;
        // The first extension that gives a descriptor and a working player wins. A failure is
        // printed and the next extension is tried, and null is returned if none works.
        for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
            try {

                afd = AppCtrl.getResourceAsAssetFileDescriptor(fileName
                        + FILE_EXTENSIONS[i]);

                if (afd != null) {
                    try {
                        return new MediaPlayerAdequate(afd);
                    } finally {
                        try {
                            afd.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean isPlayed() {
        return false;
    }

    public boolean isPlayed(int soundIndex) {
        return players[soundIndex] != null && players[soundIndex].isPlaying();
    }

    public int play(int soundIndex, int loopCount) {
        // Recorded before the checks, so a request made while paused or muted is still replayed by
        // onStart.
        iLastSoundIndex = soundIndex;
        iLastLoopCount = loopCount;

        if (bPause || !SoundIsOn || players[soundIndex] == null) {
            return -1;
        }
        // A sound that is already playing is not restarted.
        if (players[soundIndex].isPlaying()) {
            return soundIndex;
        }
        try {
            players[soundIndex].play(loopCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundIndex;
    }

    public void setPriority(String index) {

    }

    public void stop() {
        stopAll();
    }

    public void stop(int soundIndex) {
        // Clearing the last request keeps onStart from resuming this sound.
        iLastSoundIndex = -1;
        iLastLoopCount = -1;

        if (players[soundIndex] != null) {
            // Marking the player stopped blocks both a pending seek start and any further loop.
            players[soundIndex].stateStoped = true;
            if (players[soundIndex].isPlaying()) {
                players[soundIndex].pause();
            }
        }
    }

    private void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    public static void vibrate(int millis) {
        if (VibraIsOn && vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    public void onStart() {
        if (players != null) {
            bPause = false;
            if (iLastSoundIndex > -1) {
                play(iLastSoundIndex, iLastLoopCount);
            }
        }
    }

    public void onStop() {
        if (players != null) {
            bPause = true;
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    // Unlike stop(), this keeps the last request, so onStart can replay it.
                    players[i].stateStoped = true;
                    if (players[i].isPlaying()) {
                        players[i].pause();
                    }
                }
            }
        }
    }

    private float volume; // MediaPlayer volume range is 0..1, not 0..255

    public void setVolume(int index) {
	// exponential curve mapping 0..100 onto 0..1
	volume = (float) ( ( Math.exp(((double)index)/100) - 1 )/( Math.exp(1) - 1 ) );
	if(volume > 1.0f) volume = 1.0f;
	if(volume < 0.0f) volume = 0;

        // Applied to each existing player; null slots are skipped.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                continue;
            }
            players[i].setVolume(volume, volume);
        }
    }

}
