/*
 * Dialog telling the user there are not enough readings. It is 90% of the screen width, uses a
 * transparent window and closes only through its Continue button.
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

public class DialogNotEnoughReadings extends DialogFragment
{
    private Button btn_Continue;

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
        // Configuracion de la vista y el fondo

        View v = inflater.inflate(R.layout.fragment_dialog_not_enough_spins,container,false);
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        btn_Continue = v.findViewById(R.id.btn_okay);

        //OnClick Listener del boton Okay

        btn_Continue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing is the only action; nothing is reported back to the host.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return v;
    }
}
