/*
 * Chooses an audio-routing implementation by platform version and adds two helpers on top of it.
 * getInstance lazily creates one shared subclass instance, the Api3_4 one below API level 5 and
 * the Api5_10 one otherwise, and keeps it for the life of the process. Subclasses supply the four
 * speaker and headset primitives, which switchSpeakerphone combines into a toggle.
 */
package fr.fenroren.d4m.audio;

import android.media.AudioManager;
import android.os.Build;

/**
 * Interface between Android's Api 3 and Api 5-10 Audio Tools.
 *
 */
public abstract class AudioTools {

    private static AudioTools mAudioTools = null;


    /**
     * Enforces the singleton mechanism: declares this class protected, and only to be called by inheriting classes.
     */
    protected AudioTools()
    {

    }

    /**
     * Get instance of AudioTools depending on API Version.
     */
    public static AudioTools getInstance()
    {
        // The instance is created on the first call only, and later calls return that same object.
        if (mAudioTools == null)
        {
            if (Build.VERSION.SDK_INT < 5)
            { // API < 5.
                mAudioTools = new AudioToolsApi3_4();
            }
            else
            {
                // Api >= 5.
                mAudioTools = new AudioToolsApi5_10();
            }
        }

        return mAudioTools;
    }

    /**
     * Routes audio to the wired headset.
     */
    public abstract void setWiredHeadsetOn(AudioManager audioManager, boolean on);
    public abstract boolean isWiredHeadsetOn(AudioManager audioManager);


    /**
     * Routes audio to speaker.
     */
    public abstract void setSpeakerphoneOn(AudioManager audioManager, boolean on);

    /**
     * Returns whether the speaker is used for audio output.
     */
    public abstract boolean isSpeakerphoneOn(AudioManager audioManager);

    /**
     * Switches on/off the speaker.
     */
    public void switchSpeakerphone(AudioManager audioManager)
    {
        // Reads the current state first so that each call flips it: on becomes off, and off
        // becomes on.
        boolean isSpeaker = isSpeakerphoneOn(audioManager);
        setSpeakerphoneOn(audioManager, !isSpeaker);
    }


    /**
     * Set the current mode in audio Manager to MODE_IN_CALL or MODE_NORMAL.
     */
    public void switchToCallMode(AudioManager audioManager, boolean inCall)
    {
        // Only these two modes are ever set here, so any other mode is replaced.
        if (inCall)
        {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        else
        {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
