package com.brivovo.app.flashlight;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brivovo.lib.Utils;

public class MorseTone {
    private static final int sampleRate = 8000;
    private static final double freqOfTone = 440;  //A5@440hz
    private static int duration;// milliseconds
    private static int numSamples;
    private static double sample[];
    private static byte generatedSnd[];
    // The track of the tone before, released when the next tone is made; its step has ended by then.
    private static AudioTrack lastTrack;


    public static byte[] generate(int ms)
    {
    	duration = ms;
        // Eight samples per millisecond, so 250 ms gives 2000 samples and 4000 bytes.
        numSamples = (int)(duration * sampleRate / 1000f);
        sample = new double[numSamples];
        generatedSnd = new byte[2 * numSamples];

        for (int i = 0; i < numSamples; i++) {
            // One cycle spans 8000 / 440 samples, about 18.18.
            sample[i] = Math.sin(2 * Math.PI * i / ((double)sampleRate / freqOfTone));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        // The amplitude 20000 stays under the 16-bit limit of 32767 since each sample lies within
        // -1 to 1.
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 20000));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // The mask and unsigned shift keep the high byte, including the sign bits of negative
            // samples.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

        }
        
        return generatedSnd;
    }
    
    /**
     * The buffer is written before play, so the whole tone is queued up front.
     */
    public static void playSound(byte[] generatedSnd){
    	if (generatedSnd == null)
    		return;
        int count = 0;
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
		        sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
		        AudioTrack.MODE_STREAM);
		if (lastTrack != null)
			lastTrack.release();
		lastTrack = audioTrack;
		audioTrack.write(generatedSnd, 0, generatedSnd.length);
		// wait a few times for the track to initialize; give up without playing otherwise
		int audioStateTemp = audioTrack.getState();
		// Checks the state up to five times, 100 ms apart, about half a second in all.
		do {
			if (audioStateTemp == AudioTrack.STATE_INITIALIZED) {
				audioTrack.play();
				return;
			}
			Utils.Sleep(100);
			audioStateTemp = audioTrack.getState();
		} while (++count < 5);
    }
    

}
