/*
 * Shows a non-draggable, fully expanded bottom sheet with one button labelled with a price, and
 * runs a callback when the button is tapped. The constructor does all the work. It inflates the
 * layout, fixes the sheet's behaviour, pads the content above the navigation bar, wires the button
 * and calls show, so creating an instance displays it at once.
 */
package ads;

import callbacks.ActionCallback;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.binding.ButtonTextBinding;
import app.transfer.AppContext;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class BuyBottomSheet extends BottomSheetDialog {
    private final AppContext activity;
    private final ButtonTextBinding binding;

    public BuyBottomSheet(AppContext activity, String price, ActionCallback okClick) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(okClick, "okClick");
        this.activity = activity;
        this.binding = ButtonTextBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Expanded state, zero peek height and dragging turned off together make the sheet open at
        // full height, and it cannot be pulled down to a collapsed state.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setPeekHeight(0);
        getBehavior().setDraggable(false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, windowInsetsCompat) -> BuyBottomSheet.applyBottomInset(view, windowInsetsCompat));
        // A null price gives the label "Buy " with nothing after it, while "4.99" gives "Buy
        // 4.99".
        binding.actionButton.setText("Buy " + (price == null ? "" : price));
        binding.actionButton.setOnClickListener(view -> BuyBottomSheet.onBuyClicked(okClick, this, view));
        show();
    }

    /**
     * Copies the navigation bar's bottom inset into the view's bottom padding and keeps the other
     * three paddings, so the button sits above the bar. The insets are returned unconsumed.
     */
    private static final WindowInsetsCompat applyBottomInset(View v, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(windowInsets, "windowInsets");
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom);
        return windowInsets;
    }

    /**
     * The callback runs before dismiss, so the sheet is still showing while it runs, and if the
     * callback throws the sheet stays open.
     */
    private static final void onBuyClicked(ActionCallback okClick, BuyBottomSheet sheet, View view) {
        Intrinsics.checkNotNullParameter(okClick, "okClick");
        Intrinsics.checkNotNullParameter(sheet, "sheet");
        okClick.onAction();
        sheet.dismiss();
    }
}
