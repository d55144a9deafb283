/*
 * Implements the routing primitives with AudioManager's older setRouting and getRouting calls,
 * always on the current mode.
 */
package fr.fenroren.d4m.audio;

import android.media.AudioManager;

/**
 * AudioTool implementation for Api 3_4. These methods are deprecated in API>=5.
 * It'll be up to the AudioTool factory to choose which class should be called
 * depending on build ( Api 5_10 cannot be promised to exist yet in all devices )
 *
 */
public class AudioToolsApi3_4 extends AudioTools {

    @Override
    public void setWiredHeadsetOn(AudioManager audioManager, boolean on) {
        // The third argument is a mask, so only the headset bit changes. On sets it, off clears it
        // with 0, and other routes are kept.
        audioManager.setRouting(AudioManager.MODE_CURRENT,
                on ? AudioManager.ROUTE_HEADSET : 0,
                AudioManager.ROUTE_HEADSET);//Routing deprecated

    }

    @Override
    public void setSpeakerphoneOn(AudioManager audioManager, boolean on) {
        audioManager.setRouting(AudioManager.MODE_CURRENT,
                on ? AudioManager.ROUTE_SPEAKER : 0,
                AudioManager.ROUTE_SPEAKER);//Routing deprecated
    }

    @Override
    public boolean isWiredHeadsetOn(AudioManager audioManager) {
        // This is an equality test, not a bit test, so it is true only when the headset is the
        // sole route in the current mode.
        return audioManager.getRouting(AudioManager.MODE_CURRENT) == AudioManager.ROUTE_HEADSET;//Routing deprecated
    }


    @Override
    public boolean isSpeakerphoneOn(AudioManager audioManager) {
        // The same equality rule applies, so speaker plus another route reads as off.
        return audioManager.getRouting(AudioManager.MODE_CURRENT) == AudioManager.ROUTE_SPEAKER;
    }


}
