// Stand-in for the ad SDK service side's User (not among these sources): the targeting data a
// publisher may give with an ad request; no line here reads any of it.
package com.cyleren.android.ads.common;

public class User {
}
