/*
 * Single-method callback that receives the non-null Toast for which a bad token was caught.
 */
package com.talrevo.mm.util.toastcompat;

import android.support.annotation.NonNull;
import android.widget.Toast;

public interface BadTokenListener {
  void onBadTokenCaught(@NonNull Toast toast);
}
