/*
 * Stand-in for the Nokia UI API's Sound, a phone maker's device API that no registry serves. This
 * host has no tone device: the tone is kept and marked playing, not heard.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private boolean playing;

    public Sound(int freq, long duration) {
    }

    public void init(byte[] data, int type) {
        this.data = data;
        playing = false;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        playing = data != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        data = null;
    }
}
