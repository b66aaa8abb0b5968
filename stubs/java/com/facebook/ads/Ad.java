// Stand-in for the Facebook Audience Network SDK (not the real library): the ad handed to the
// listener callbacks.
package com.facebook.ads;

public interface Ad {
}
