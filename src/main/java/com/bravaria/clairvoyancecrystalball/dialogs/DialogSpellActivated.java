/*
 * Confirms that a spell has been activated. It sizes itself to 90% of the screen width, has a
 * transparent background, and sets a custom window animation in onActivityCreated. Its button
 * dismisses the dialog and also runs the host activity's back handling, so one tap both closes the
 * confirmation and backs out of the screen that opened it.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

public class DialogSpellActivated extends DialogFragment {
    private Button ButtonOkay;
    private SoundPool soundPool;
    private int soundspellactivation;



    @Override
    public void onStart() {
        super.onStart();

        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_dialog_spell_activated, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        getDialog().setCanceledOnTouchOutside(false);


        ButtonOkay = view.findViewById(R.id.btn_okay);





        ButtonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Objects.requireNonNull(getDialog()).dismiss();
                // Called on the host activity after the dismiss, so the activity's own back
                // handling runs once the confirmation has been closed.
                requireActivity().onBackPressed();
            }
        });


        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The show and hide animation of this dialog's window comes from the app's
        // MyAnimation_Window style.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.MyAnimation_Window;
    }





}
