package com.rennenia.applib.activity;

/**
 * An activity with a looping background sound, which BaseActivity starts on resume and stops on
 * pause.
 */
public interface IBackgroundSoundActivity {
    /**
     * @return the raw resource id of the sound
     */
    int getBackgroundSoundID();
}
