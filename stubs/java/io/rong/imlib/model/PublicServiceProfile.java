// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// a public-service account's profile.
package io.rong.imlib.model;

import android.net.Uri;

public class PublicServiceProfile {
    private Uri portraitUri;

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
