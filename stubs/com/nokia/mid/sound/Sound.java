// Stand-in for Nokia's com.nokia.mid.sound.Sound, the handset's tone player, which no registry
// serves: it plays nothing, but refuses a sound with no data as the device does.
package com.nokia.mid.sound;

public class Sound
{
    public Sound(byte[] data, int type)
    {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("no sound data");
    }

    /**
     * Plays nothing in this stub, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loops) {}

    public void stop() {}
}
