// Stand-in for the EpMedia video source (not served; its editing runs in a native ffmpeg codec,
// which cannot load on the JVM). It keeps the path and the clip asked for.
package VideoHandle;

public class EpVideo {

    final String path;
    float clipStart;
    float clipDuration = -1;

    public EpVideo(String path) {
        this.path = path;
    }

    /** Start and length in seconds. */
    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }
}
