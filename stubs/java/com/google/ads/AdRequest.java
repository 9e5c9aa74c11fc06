// Stand-in for the ad service's request: not the real ad library. It carries nothing; no ad is
// fetched.
package com.google.ads;

public class AdRequest {
}
