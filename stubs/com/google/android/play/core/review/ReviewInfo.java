// Stand-in for Play in-app review's ReviewInfo (handle of a granted review flow).
package com.google.android.play.core.review;

public class ReviewInfo {
}
