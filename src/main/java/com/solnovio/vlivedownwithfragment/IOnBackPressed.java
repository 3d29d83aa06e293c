package com.solnovio.vlivedownwithfragment;

/**
 * A fragment that handles back itself returns true, and MainActivity then does nothing more.
 */
public interface IOnBackPressed {
    /**
     * Called only on the shown tab. False lets the activity go back as usual.
     */
    boolean onBackPressed();
}
