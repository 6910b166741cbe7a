package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent: what a share dialog posts.
 */
public abstract class ShareContent {
}
