/*
 * Small stand-in for Luban (top.zibin.luban), not the library itself.
 * Written from the project's calls (AppBugFeedbackActivity, NewIDCertificationActivity,
 * RegisterActivity).
 */
package top.zibin.luban;

import java.io.File;

/** Progress of one compression; all three are called on the main thread. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
