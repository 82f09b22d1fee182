/*
 * Dialog telling the user there are not enough coins: 90% of the screen width, closable only with
 * its Okay button, and shown with a custom window animation.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

public class DialogNotEnoughCoins extends DialogFragment
{
    private Button ButtonOkay;

    @Override
    public void onStart()
    {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.9);
        // Width is 90% of the screen width, for example 972 px on a 1080 px screen, and height
        // wraps the content.
        Objects.requireNonNull(getDialog()).getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Configuracion de vista y fondo de fragmento

        View v = inflater.inflate(R.layout.fragment_dialog_not_enough_coins,container,false);
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // The transparent background shows the layout's own drawable, and touching outside does
        // not cancel.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        ButtonOkay = v.findViewById(R.id.btn_okay);

        //OnClick listener del boton okay

        ButtonOkay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The animation style is set here because the dialog and its window exist by this point in
        // the lifecycle, and it applies to the window's enter and exit animations.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.MyAnimation_Window;
    }
}
