// Stand-in for the EpMedia editing listener (not served; native ffmpeg codec).
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
