/*
 * Builds a dialog fragment that cannot be cancelled and shows a title and a message. It also has
 * an image that acts as a confirm control only when a BitmapCallback was supplied. onCreateDialog
 * inflates a fresh layout each time and fills it from the stored strings. Tapping the image hides
 * it and passes this fragment to the callback, which can close it through dismissSafely.
 */
package ads;

import callbacks.BitmapCallback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.binding.ImageProgressBinding;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.common.AppLogger;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialog extends AppCompatDialogFragment {
    private ImageProgressBinding binding;
    private String displayMsg;
    private BitmapCallback listener;
    private String titleText;

    public ConfirmDialog(String titleText, String displayMsg, BitmapCallback bitmapCallback) {
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(displayMsg, "displayMsg");
        this.titleText = titleText;
        this.displayMsg = displayMsg;
        this.listener = bitmapCallback;
    }

    public ConfirmDialog(String titleText, String displayMsg) {
        this(titleText, displayMsg, null);
    }

    /**
     * Dismisses only while attached to an activity that is not destroyed. Allowing state loss
     * means a call made after the activity saved its state does not throw.
     */
    public final void dismissSafely() {
        if (getActivity() != null && !requireActivity().isDestroyed()) {
            dismissAllowingStateLoss();
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.INSTANCE.log("onCreateDialog");
        this.binding = ImageProgressBinding.inflate(getLayoutInflater());
        Dialog dialog = getDialog();
        if (dialog != null) {
            // It must be requested before the dialog's content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // With cancelling off, back presses and taps outside do not close the dialog, so only code
        // such as dismissSafely can close it.
        setCancelable(false);
        this.binding.titleText.setText(this.titleText);
        this.binding.messageText.setText(this.displayMsg);
        // The image starts invisible but keeps its space in the layout, and it is made visible
        // below only when a listener exists, so without one it cannot be tapped.
        this.binding.image.setVisibility(View.INVISIBLE);
        this.binding.image.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ConfirmDialog.onImageClicked(ConfirmDialog.this, view);
            }
        });
        if (this.listener != null) {
            this.binding.image.setVisibility(View.VISIBLE);
        }
        return new MaterialAlertDialogBuilder(requireContext()).setView(this.binding.getRoot()).create();
    }

    private static final void onImageClicked(ConfirmDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // GONE takes the image out of the layout, so it cannot be tapped a second time to reach
        // the callback again.
        dialog.binding.image.setVisibility(View.GONE);
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }
}
