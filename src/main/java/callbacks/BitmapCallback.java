/*
 * Hands over the ConfirmDialog on confirm; single-method, so a lambda works.
 */
package callbacks;

import ads.ConfirmDialog;

public interface BitmapCallback {
    void onConfirm(ConfirmDialog dialog);
}
