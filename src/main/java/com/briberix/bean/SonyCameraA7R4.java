package com.briberix.bean;

/**
 * This body reads its choice lists from the camera's reply, through SonyCamera's parsers.
 */
public class SonyCameraA7R4 extends SonyCamera {
}
