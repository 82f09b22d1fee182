/*
 * Shows a random lucky number from 1 to 100 in a dialog that is 90% of the screen width and can be
 * closed only with its Okay button.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;
import java.util.Random;

public class DialogLuckyNumberFragment extends DialogFragment
{
    private Button ButtonOkay;
    private TextView tvLuckyNumber;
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

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Configuracion de vista y fondo de fragmento

        View v = inflater.inflate(R.layout.fragment_dialog_lucky_number,container,false);
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // The transparent window lets the layout's own background show, and touching outside does
        // not cancel, so Okay is the way out.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        ButtonOkay = v.findViewById(R.id.btn_okay);
        tvLuckyNumber = v.findViewById(R.id.tv_lucky_number);

        // Obtencion de numero aleatorio de la suerte

        Random random = new Random();
        // nextInt(100) returns 0 to 99, and adding one shifts the range to 1 to 100. A new number
        // is drawn each time the view is created.
        int luckyNumber = random.nextInt(100)+1;
        tvLuckyNumber.setText(String.valueOf(luckyNumber));

        //OnClick listener del boton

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
}
