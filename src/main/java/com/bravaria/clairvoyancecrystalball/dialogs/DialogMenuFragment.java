/*
 * Settings dialog with music, effects and vibration switches stored as booleans in the "Values"
 * preferences, plus buttons for email feedback, sharing the store listing and opening the rate
 * dialog. Each switch change is written to preferences right away. Music changes also set one of
 * two flags that onDestroy uses to call play or pause on MainActivity, so playback only changes
 * once the dialog is destroyed. Effects and vibration are only stored here.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

public class DialogMenuFragment extends DialogFragment
{
    private Button ButtonOkay , btn_rate , btn_share;

    private Switch musicSwitch , effectsSwitch , vibrationSwitch;

    private ImageView mail;

    /**
     * Hold the stored values only long enough to set the switches' starting states.
     */
    private boolean music , effects , vibration;

    /**
     * activateMusic and deactivateMusic are set as a pair so that at most one is true and the last
     * toggle wins. If music is never toggled, both stay false and onDestroy leaves playback alone.
     */
    public boolean activateMusic = false;

    public boolean deactivateMusic = false;

    @Override
    public void onStart()
    {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.9);
        // Width is 90% of the screen width, for example 972 px on a 1080 px screen.
        Objects.requireNonNull(getDialog()).getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inicializacion de la vista y fondo

        View v = inflater.inflate(R.layout.fragment_dialog_menu,container,false);
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside does not cancel, so the dialog closes through the Okay button.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        btn_rate = v.findViewById(R.id.btn_rate);
        btn_share = v.findViewById(R.id.btn_share);

        ButtonOkay = v.findViewById(R.id.btn_okay3);
        musicSwitch = v.findViewById(R.id.switchMusic);
        effectsSwitch = v.findViewById(R.id.switchEffects);
        vibrationSwitch = v.findViewById(R.id.switchVibration);
        mail = v.findViewById(R.id.iv_mail);
			
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        // Each setting defaults to true when it has never been stored.
        music = prefs.getBoolean("musicSettings" , true);
        effects = prefs.getBoolean("effectsSettings" , true);
        vibration = prefs.getBoolean("vibrationSettings" , true);

        // The switches are set before their listeners are attached below, so setting these
        // starting states writes no preferences and sets no music flags.
        if (music)
        {
            musicSwitch.setChecked(true);
        }

        else
        {
            musicSwitch.setChecked(false);
        }

        if (effects)
        {
            effectsSwitch.setChecked(true);
        }

        else
        {
            effectsSwitch.setChecked(false);
        }

        if (vibration)
        {
            vibrationSwitch.setChecked(true);
        }

        else
        {
            vibrationSwitch.setChecked(false);
        }

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if (isChecked)
                {
                    Log.e("Ha activado musica", "ha marcado CHECK");
                    // apply writes the change in the background, so it is saved even though the
                    // dialog may close right after.
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("musicSettings", true);
                    prefsEditor.apply();
		    // Playback does not change here; the flag is read in onDestroy, so toggling on and off
		    // again before closing ends with deactivateMusic set.
		    activateMusic = true;
		    deactivateMusic = false;
                }

                else
                {
                    Log.e("Ha desactivado musica", "ha marcado UNCHECK");
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("musicSettings", false);
                    prefsEditor.apply();
		    deactivateMusic = true;
		    activateMusic = false;
                }
            }
        });

        // Unlike music, effects changes are only saved; nothing in this dialog acts on them.
        effectsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    Log.e("Ha activado efectos", "ha marcado CHECK");
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("effectsSettings", true);
                    prefsEditor.apply();
                }

                else
                {
                    Log.e("Ha desactivado efectos", "ha marcado UNCHECK");
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("effectsSettings", false);
                    prefsEditor.apply();
                }
            }
        });

        // Vibration works like effects: the value is saved and no flag is set.
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    Log.e("Ha activado vibration", "ha marcado CHECK");
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("vibrationSettings", true);
                    prefsEditor.apply();
                }

                else
                {
                    Log.e("cuts vibration", "ha marcado UNCHECK");
                    SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("vibrationSettings", false);
                    prefsEditor.apply();
                }
            }
        });

        mail.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for Clairvoyance App ");
                Email.putExtra(Intent.EXTRA_TEXT, "Hello,");
                // The mailto: selector on an ACTION_SENDTO intent limits the chooser to email
                // apps, while the ACTION_SEND intent carries the recipient, subject and body.
                Email.setSelector(intent);
                getActivity().startActivity(Intent.createChooser(Email, "Send feedback to Oracle"));
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The store listing address is built from the app's own package name, so it
                // matches whatever package is installed.
                String storeLink = "https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, storeLink);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.Share_title)));
            }
        });

        btn_rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogRateUsFragment dialogRateUs = new DialogRateUsFragment();
                // The child fragment manager makes the rate dialog belong to this menu dialog
                // rather than to the activity.
                dialogRateUs.show(getChildFragmentManager(), "DialogRateUs");
            }
        });

        ButtonOkay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing leads to onDestroy, which applies any pending music change.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        return v;
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // activateMusic is checked first, but since the two flags are never both true, the order
        // only matters if one is set outside this class. The view is passed to pause as it stands
        // at this point.
        if (activateMusic)
        {
            ((MainActivity)requireActivity()).play();
        }
        else if (deactivateMusic)
        {
            ((MainActivity)requireActivity()).pause(getView());
        }
    }
}
