package ads;

import callbacks.BitmapCallback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.binding.ImageProgressBinding;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.common.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog fragment with a title, a message and an image. The image can be tapped only when a
 * callback is supplied.
 */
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
     * Bit 4 of the mask marks the third argument as omitted, which leaves the listener null.
     */
    public /* synthetic */ ConfirmDialog(String str, String str2, BitmapCallback bitmapCallback, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(str, str2, (i & 4) != 0 ? null : bitmapCallback);
    }

    public final void dismissSafely() {
        // getActivity() is checked first because requireActivity() throws when the fragment is
        // detached. Nothing happens when the fragment is detached or the activity is destroyed.
        if (getActivity() != null && !requireActivity().isDestroyed()) {
            dismissAllowingStateLoss();
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView2;
        TextView textView;
        ImageView imageView3;
        TextView textView2;
        AppLogger.INSTANCE.log("onCreateDialog");
        // A fresh binding is inflated on every call and replaces any earlier one.
        this.binding = ImageProgressBinding.inflate(getLayoutInflater());
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before the dialog's
            // content is set.
            dialog.requestWindowFeature(1);
        }
        setCancelable(false);
        ImageProgressBinding imageProgressBinding = this.binding;
        if (imageProgressBinding != null && (textView2 = imageProgressBinding.messageText) != null) {
            textView2.setText(this.titleText);
        }
        ImageProgressBinding imageProgressBinding2 = this.binding;
        if (imageProgressBinding2 != null && (textView = imageProgressBinding2.titleText) != null) {
            textView.setText(this.displayMsg);
        }
        ImageProgressBinding imageProgressBinding3 = this.binding;
        if (!(imageProgressBinding3 == null || (imageView3 = imageProgressBinding3.image) == null)) {
            // INVISIBLE keeps the image's space in the layout while it is hidden.
            imageView3.setVisibility(4);
        }
        ImageProgressBinding imageProgressBinding4 = this.binding;
        if (!(imageProgressBinding4 == null || (imageView2 = imageProgressBinding4.image) == null)) {
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    ConfirmDialog.onImageClicked(ConfirmDialog.this, view);
                }
            });
        }
        // The image becomes visible only when a listener exists, so without one it cannot be
        // tapped.
        if (this.listener != null) {
            ImageProgressBinding imageProgressBinding5 = this.binding;
            ImageView imageView4 = imageProgressBinding5 != null ? imageProgressBinding5.image : null;
            if (imageView4 != null) {
                imageView4.setVisibility(0);
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        ImageProgressBinding imageProgressBinding6 = this.binding;
        MaterialAlertDialogBuilder view = builder.setView(imageProgressBinding6 != null ? imageProgressBinding6.getRoot() : null);
        Intrinsics.checkNotNullExpressionValue(view, "setView(...)");
        AlertDialog create = view.create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        return create;
    }

    private static final void onImageClicked(ConfirmDialog this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ImageProgressBinding imageProgressBinding = this$0.binding;
        ImageView imageView = imageProgressBinding != null ? imageProgressBinding.image : null;
        if (imageView != null) {
            // GONE removes the image and its space before the listener receives this fragment.
            imageView.setVisibility(8);
        }
        BitmapCallback bitmapCallback = this$0.listener;
        if (bitmapCallback != null) {
            bitmapCallback.onConfirm(this$0);
        }
    }
}
