// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// send callbacks, and the uploader handle through which the app finishes a media send it uploads itself.
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallbackWithUploader {
        /** The message is stored (SENDING); the app uploads and ends with uploader.success(uri) or uploader.error(). */
        void onAttached(Message message, MediaMessageUploader uploader);

        void onProgress(Message message, int progress);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);

        void onCanceled(Message message);
    }

    /** Handed to onAttached; may be called from any thread, once. */
    abstract class MediaMessageUploader {
        /** The media is at remoteUri: the message goes out. */
        public abstract void success(Uri remoteUri);

        /** The upload failed: the message is marked FAILED. */
        public abstract void error();
    }
}
