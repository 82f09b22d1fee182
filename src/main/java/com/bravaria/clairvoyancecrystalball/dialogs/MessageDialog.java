/*
 * Base for the app's simple dialogs. A subclass passes a layout id, which is inflated on a
 * transparent window. That layout must contain a btn_okay button, which dismisses the dialog.
 * Touches outside the dialog do not close it. Subclasses that add views call super.onCreateView
 * first and work on the view it returns.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

/**
 * A dialog that shows its layout and closes on its OK button (btn_okay).
 */
public abstract class MessageDialog extends DialogFragment {

    private final int layout;

    MessageDialog(int layout) {
        this.layout = layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog spans 90% of the screen width. Its height follows the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Set in onStart, after super.onStart, when the window is shown. For example, a 1080 px
        // wide screen gives a 972 px dialog.
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(layout, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // Only outside touches are blocked; setCancelable is not changed, so the back key can
        // still cancel.
        getDialog().setCanceledOnTouchOutside(false);

        // If the layout has no btn_okay, findViewById returns null and the next line throws.
        Button ButtonOkay = view.findViewById(R.id.btn_okay);
        ButtonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return view;
    }
}
