/*
 * Adds nothing to CanonCamera and keeps all inherited behavior unchanged.
 */
package com.briberix.bean;

public class CanonCamera90D extends CanonCamera {
}
