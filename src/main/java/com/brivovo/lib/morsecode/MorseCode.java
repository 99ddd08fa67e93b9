package com.brivovo.lib.morsecode;

import com.brivovo.lib.Utils;

import java.util.Locale;
import java.util.Vector;

/**
 * Generator for Morse code.
 */
public class MorseCode {

    /**
     * nRepeat counts full passes, so 1 sends the text once and -1 loops until cancelled.
     */
    public static final int REPEAT_NONE = 1;
    public static final int REPEAT_INFINITE = -1;

    /**
     * Dots per word used to turn WPM into a dot rate.
     */
    private static final int DPM_STANDARD = 46;
    private static final int WPM_DEFAULT = 5;
    private static final int WPM_MIN = 1;
    private static final int WPM_MAX = 35;
    private static final int ONE_MINUTE_MS = 1000 * 60;

    // defines how many words should be completed
    int nRepeat;

    // contains dots per minute rate
    int dpm;

    // contains milliseconds length of a dot element
    int delay;

    // reference to callback listener
    MorseCodeListener listener;

    // thread running the coder task
    Thread tCoder;

    // the runnable task processing the text input
    CoderWorker worker;

    // optional queue; infinite coding pauses while it holds more than 500 elements
    Vector queue;

    /**
     * Guards tCoder and worker between the caller thread and cancelCoding.
     */
    Object lock;

    /**
     * Constructor for standard wpm.
     *
     * @param listener The listener for morse code (on/off) changes.
     */
    public MorseCode(MorseCodeListener listener) {
        this(listener, WPM_DEFAULT);
    }

    /**
     * Constructor for custom wpm.
     *
     * @param listener The listener for morse code (on/off) changes.
     * @param wpm an word per minute value in the range of [{@link #WPM_MIN}|{@link #WPM_MAX}]
     */
    public MorseCode(MorseCodeListener listener, int wpm) {
        this.listener = listener;
        this.setWordsPerMinute(wpm);
        lock = new Object();
    }

    /**
     * Sets the WPM (words per minute) for the generated turns duration.
     *
     * @param wpm WPM (words per minute) of the designated sending speed
     */
    public void setWordsPerMinute(int wpm) {
        {
            // Clamped to [1, 35]; for example 5 WPM gives 230 dots/min and a 260 ms dot.
            if(wpm < WPM_MIN){
                wpm = WPM_MIN;
            }
            wpm = (wpm > WPM_MAX) ? WPM_MAX : wpm;
            dpm = wpm * DPM_STANDARD;
            // Integer division; at 35 WPM, 60000 / 1610 gives 37 ms.
            delay = ONE_MINUTE_MS / dpm;
        }
    }

    public boolean startCoding(String text) {

        return startCoding(text, REPEAT_NONE, null);
    }

    public boolean startCoding(String text, int nRepeat) {

        return startCoding(text, nRepeat, null);
    }

    public boolean startCoding(String text, int nRepeat, Vector queue) {

        // Upper-cased so that letters match the MC table keys; the English locale keeps the result
        // independent of the device locale.
        String _text = text.toUpperCase(Locale.ENGLISH);
        boolean ret = false;
        synchronized (lock){
            // Only one coding run at a time; a second call while running is ignored and leaves
            // the running one's queue and repeat count as they are.
            if(tCoder != null && tCoder.isAlive()){
                ret = false;
            }else {
                this.queue = queue;
                this.nRepeat = nRepeat;
                worker = new CoderWorker(_text);
                tCoder = new Thread(worker);
                tCoder.start();
                ret = true;
            }
        }
        // True only when this call started coding.
        return ret;
    }

    public void cancelCoding(){
        synchronized (lock){
            if(tCoder != null){
                if(tCoder.isAlive()){
                    // Only raises the exit flag; the worker finishes its current character and
                    // pending sleeps first.
                    worker.cancel();
                }
            }
        }

        try {
            if(tCoder != null){
                // Blocks the caller until the worker has finished, and any listener callbacks
                // running on the worker thread finish before this returns.
                tCoder.join();
            }

            synchronized (lock){
                tCoder = null;
                worker = null;
            }
        } catch (InterruptedException e) {

            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    class CoderWorker implements Runnable{

        volatile boolean bExit;
        String text;

        public CoderWorker(String text){
            this.text = text;
            // Reset here, not in run(), so that a cancel() before the thread runs is kept.
            bExit = false;
        }

        public void cancel(){
            bExit = true;
        }

        @Override
        public void run() {
            boolean bComplete = false;
            int idx = 0;
            if(text == null || text.length()<1){
                bComplete = true;
            }

            // A null text would throw here; an empty text skips the loop.
            final int idxMax = text.length();
            while(!bExit && !bComplete){
                String c = text.substring(idx, idx+1);
                int[] codes = MC.getCharacterCode(c);
                // Spaces have no code, so nothing is signalled for them; the word gap comes from
                // the preceding character.
                callbackListener(codes);
                // Short pause between characters so the listener thread gets time to run.
                Utils.Sleep(5);
                if((idx+1) >= idxMax){
                    if(nRepeat == REPEAT_INFINITE){
                        idx = 0 ;
                        interWordDelay();

                        if(queue != null){
                            int size = queue.size();
                            // Back-pressure: infinite mode waits while the consumer's queue holds
                            // more than 500 elements.
                            while(size > 500 && !bExit){
                                Utils.Sleep(100);
                                size = queue.size();
                            }
                        }

                        if(listener != null){
                            listener.onRepeat();
                        }

                        continue;
                    }else {
                        // Any other value counts down; 0 or a negative value other than -1 never
                        // reaches 0 and keeps looping.
                        nRepeat--;

                        if(nRepeat == 0){
                            bComplete = true;
                            if(listener != null){
                                listener.onCompleted();
                            }
                        }else{
                            interWordDelay();
                            if(listener != null){
                                listener.onRepeat();
                            }
                            // start the text again from its first character
                            idx = 0;
                            continue;
                        }
                    }
                }else{
                    // A following space gets the 7-dot word gap instead of the 3-dot character
                    // gap.
                    if(text.substring(idx+1, idx+2).equals(" ")){
                        interWordDelay();
                    } else if(!c.equals(" ")) {
                        interCharacterDelay();
                    }
                }
                idx++;
            }
            // The shared queue is emptied when the worker ends, whether it completed or was
            // cancelled.
            if(queue != null){
                queue.removeAllElements();
            }
        }

        /**
         * Unlike the onRepeat and onCompleted calls, this needs a non-null listener.
         */
        private void interCharacterDelay() {
            long d = MC.getInterCharacterDelay(delay);
            listener.onTurnOff(d);
        }

        private void interWordDelay() {
            long d = MC.getInterWordDelay(delay);
            listener.onTurnOff(d);
        }

        /**
         * Alternates on and off events starting with on. The last element is always on, because
         * every code has an odd length.
         */
        private void callbackListener(int[] codes) {
            if (codes == null || codes.length < 1) {
                return;
            }

            boolean bSwitchOn = true;

            for (int c : codes) {

                // compute current delay
                long d = delay * c;
                if (bSwitchOn) {
                    listener.onTurnOn(d);
                    bSwitchOn = false;
                } else {
                    listener.onTurnOff(d);
                    bSwitchOn = true;
                }
            }
        }
    }
}
