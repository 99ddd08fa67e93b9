package com.brivovo.lib.morsecode;

/**
 * Interface definition for morse code events.
 */
public interface MorseCodeListener {

        /** Defines the handler method for on delays */
        public void onTurnOn(long duration);

        /** Defines the handler method for off delays */
        public void onTurnOff(long duration);

        /**
         * Called between passes, after the word gap.
         */
        public void onRepeat();

        /**
         * Called once when the last pass ends; it is not called on cancel.
         */
        public void onCompleted();
}
