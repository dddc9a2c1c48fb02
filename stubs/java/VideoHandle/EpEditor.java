// Stand-in for the EpMedia video editor (not served; its editing runs in a native ffmpeg codec,
// which cannot load on the JVM). exec() does no cutting: on a background thread it copies the
// input file as it is to the output path, reporting onProgress (0..1) while copying and then
// onSuccess, or onFailure if the input can't be read or the output can't be written. The listener
// is called on the main thread.
package VideoHandle;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    public static class OutputOption {

        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(final EpVideo video, final OutputOption output, final OnEditorListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = copy(video.path, output.outPath, main, listener);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }, "EpEditor");
        worker.setDaemon(true);
        worker.start();
    }

    private static boolean copy(String inPath, String outPath, Handler main, final OnEditorListener listener) {
        if (inPath == null || outPath == null) {
            return false;
        }
        File in = new File(inPath);
        if (!in.isFile() || !in.canRead()) {
            return false;
        }
        final long total = in.length();
        try (InputStream input = new FileInputStream(in); OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final float progress = total > 0 ? (float) done / total : 1f;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
            if (total == 0) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(1f);
                    }
                });
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
