/*
 * Places a BufferedInputStream under DataInputStream, so byte-level reads come from an in-memory
 * buffer.
 */
package com.briberix.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A buffered stream over the live-view (MJPEG) body; MjpegView reads the JPEG frames from it.
 */
public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }
}
