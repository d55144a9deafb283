/*
 * Implements the routing primitives by passing each call straight to the matching AudioManager
 * method, with no state of its own.
 */
package fr.fenroren.d4m.audio;

import android.media.AudioManager;

/**
 * AudioTool implementation for Api 5_10, chosen by the AudioTools factory
 * when API >= 5.
 */
public class AudioToolsApi5_10 extends AudioTools {

    @Override
    public void setWiredHeadsetOn(AudioManager audioManager, boolean on) {
        audioManager.setWiredHeadsetOn(on);
    }

    @Override
    public boolean isWiredHeadsetOn(AudioManager audioManager) {
        return audioManager.isWiredHeadsetOn();
    }
    
    @Override
    public void setSpeakerphoneOn(AudioManager audioManager, boolean on) {
        // The shared toggle in AudioTools reads through isSpeakerphoneOn, so it flips whatever
        // AudioManager reports.
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public boolean isSpeakerphoneOn(AudioManager audioManager) {
        return audioManager.isSpeakerphoneOn();
    }




}
