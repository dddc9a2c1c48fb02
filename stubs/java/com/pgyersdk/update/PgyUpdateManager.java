// Stand-in for the Pgyer update checker (not served; an update/distribution service that can't be
// had here). Plain no-op: no update is ever looked for.
package com.pgyersdk.update;

public class PgyUpdateManager {

    public static class Builder {

        public void register() {
        }
    }
}
