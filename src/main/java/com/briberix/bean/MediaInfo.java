/*
 * Empty media bean with no fields or methods.
 */
package com.briberix.bean;

public class MediaInfo {
}
