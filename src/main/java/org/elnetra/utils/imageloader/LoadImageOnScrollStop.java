/*
 * Single-method callback interface; implementers supply onScrollStop, which takes no arguments and
 * returns nothing.
 */
package org.elnetra.utils.imageloader;

public interface LoadImageOnScrollStop {
    public void onScrollStop();
}
