package com.elnoren.mobile.forward;

/**
 * A picture chosen to be forwarded.
 */
public class ForwardPictureInfo {
}
