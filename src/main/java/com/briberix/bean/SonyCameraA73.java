package com.briberix.bean;

/**
 * This body reads its choice lists from the camera's reply, through SonyCameraA7's parsers.
 */
public class SonyCameraA73 extends SonyCameraA7 {
}
