// Stand-in for the ad SDK service side's User (not among these sources): the targeting data a
// publisher may give with an ad request; blank fields are left out of the request.
package com.cyleren.android.ads.common;

public class User {
    public String age;
    public String gender;
}
