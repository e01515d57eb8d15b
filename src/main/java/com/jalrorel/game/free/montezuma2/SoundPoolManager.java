/*
 * Plays short effects through a SoundPool, with a per-sound cooldown timer. init loads every name
 * into a fresh pool and starts a Manager thread that lowers each timer by 100 every 100 ms. play
 * starts a sound only when its timer is 0, then sets the timer to that sound's maxTime. stop and
 * updateVolume act only on sounds whose timer is still running. destroy releases the pool and ends
 * the thread, and init calls it first, so it can be repeated.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundPoolManager
{
    private SoundPool           soundPool;
    private HashMap<Integer,Integer>    soundPoolMap;
    private AudioManager        mgr;
    private float               volume; // SoundPool volume range is 0..1, not 0..255
    private String[]            soundNames;
    public  static boolean      SoundIsOn;
    private boolean             enabled = true;
    private volatile int[]               time; 
    private int[]               maxTime;
    private int[]               streamID;
    private Manager manager;
    
    /**
    *
    * Constructor for SoundPoolManager
    * @param soundFileNames sound file names array
    *
    * @param maxTime int array max playing sound time
    * i.e.
    * int[] maxSoundTime={100,200}
    * 
    **/
    
    public SoundPoolManager (String [] soundFileNames, int[] maxTime)
    {
        soundNames = soundFileNames;
        mgr = (AudioManager)AppCtrl.context.getSystemService(Context.AUDIO_SERVICE);
        // The float cast makes the ratio fractional; a music stream at 7 of 15 gives about 0.467.
        volume = (float)mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Arrays are sized by the names; maxTime needs at least as many entries because play
        // indexes it with the same index.
        time = new int[soundFileNames.length];
        streamID = new int[soundFileNames.length];
        this.maxTime = maxTime;
    }
    
    public void reInit() 
    {
    	init();
    }
    public void init() 
    {
    	// Returns before destroy, so a pool from an earlier init stays in use.
    	if(!enabled) return; // sound loading disabled
    	destroy();
        AssetFileDescriptor afd;
        // At most 8 streams play at once.
        soundPool = new SoundPool (8, AudioManager.STREAM_MUSIC, 100);

        soundPoolMap = new HashMap<Integer, Integer>();
        if (soundNames != null)
        {
            for (int i = 0; i < streamID.length; i++)
            {
                afd = AppCtrl.getResourceAsAssetFileDescriptor(soundNames[i]);
                // SoundPool loads asynchronously, so a play call made right after init may produce
                // no sound.
                int idSound = soundPool.load (afd, 1);
                try { afd.close(); } catch (IOException e) { e.printStackTrace(); }
                soundPoolMap.put(i, idSound);
                time[i] = 0 ;
            }
        }
        // create and start manager thread
        manager = new Manager();
        manager.setRunning(true);
        manager.start();
    }

    public static String delSlash(String file)
    {
        // Removes one leading slash; null is returned unchanged.
        if (file != null && file.charAt (0) == '/')
            return file.substring (1, file.length());
    
            return file;
    }

    
    public void destroy() 
    {
        if (soundPool != null) 
        {
            soundPool.release ();
            soundPool = null;
        }

        if (soundPoolMap != null) 
        {
            soundPoolMap.clear ();
            soundPoolMap = null;
        }
        if (manager != null)
        {
            // The old thread exits after its current sleep.
            manager.setRunning(false);
            manager = null;
        }
    }
    

    public void play (int soundIndex) 
    {
        if (soundPool != null) 
        {
            Integer sid = soundPoolMap.get (soundIndex);
            
            // While the timer is above 0, repeated requests are dropped. With maxTime 200, a
            // second play succeeds only after two Manager ticks.
            if (sid != null && time[soundIndex]==0) {
            	// Priority 1, no loop, normal rate.
            	streamID[soundIndex] = soundPool.play (sid, volume, volume, 1, 0, 1f);
                time[soundIndex] = maxTime[soundIndex];
            }
        }
    }

    public void setVolume(int index)
    {

        volume = (float) ( ( Math.exp(((double)index)/100) - 1 )/( Math.exp(1) - 1 ) );
        if(volume > 1.0f) volume = 1.0f;
        if(volume < 0.0f) volume = 0;
        
       updateVolume ();       
    }

    public void updateVolume()
    { 
	    for(int i=0;i<streamID.length;i++){
	    	if (soundPool != null && time[i] > 0) {
	           soundPool.setVolume (streamID[i], volume, volume);
	    	}
	    }
    }

    public void stop ()
    {
        if (soundPool != null) 
        {
        	for(int i=0;i<streamID.length;i++){
	            if (time[i] > 0) 
	            {
	            	soundPool.stop(streamID[i]);
	                // Resetting the timer allows an immediate replay.
	                time[i] = 0;
	            }
        	}
        }
    }
    
    /**
     * Enables sound loading if enabled is true.
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    // counts down the remaining play time of each sound every 100 ms
    class Manager extends Thread{
        private volatile boolean isRun;
        public void setRunning(boolean isRun){
            this.isRun = isRun;
        }
        public void run(){
            while(isRun){
                for(int i=0;i<time.length;i++){
                    if (time[i] > 0) 
                    {
                        // The timer drops by 100 and is clamped at 0, so 250 becomes 150, then 50,
                        // then 0.
                        time[i] -=100;
                    }
                    if (time[i] < 0) 
                    {
                    	time[i] =0;
                   }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

}
