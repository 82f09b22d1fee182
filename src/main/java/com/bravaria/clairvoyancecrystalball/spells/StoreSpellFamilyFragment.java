/*
 * Sells timed family spells for coins. The balance is read once from the Values preferences when
 * the view is created. Each paid button checks its price against that copy, reports the new
 * balance to the host activity, lowers the copy, sets the Family flag, posts a notification, and
 * shows the activation dialog. Every button except the 7000-coin one also sets an exact alarm for
 * when the spell ends. The first button does this without any coin check or charge.
 */
package com.bravaria.clairvoyancecrystalball.spells;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverFamily;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughCoins;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogSpellActivated;

import java.util.Calendar;

public class StoreSpellFamilyFragment extends Fragment {
    /**
     * The buttons map to tiers in order: free for 30 minutes, 20 coins for 6 hours, 50 for 24
     * hours, 250 for 167 hours, 750 for 720 hours, and 7000 with no end alarm.
     */
    private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
    private Integer oldCoins;
    private NotificationManagerCompat notificationManager;
    /**
     * Set in onAttach and cleared in onDetach, so the click handlers that call it rely on running
     * while the fragment is attached.
     */
    private UseCoinsListener listenerSpentCoins;




    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // Get layout framework
        View view = layoutInflater.inflate(R.layout.store_spell_family, container, false);


        notificationManager = NotificationManagerCompat.from(requireActivity());


        btn_1 = view.findViewById(R.id.btn_love_1);
        btn_2 = view.findViewById(R.id.btn_love_2);
        btn_3 = view.findViewById(R.id.btn_love_3);
        btn_4 = view.findViewById(R.id.btn_love_4);
        btn_5 = view.findViewById(R.id.btn_love_5);
        btn_6 = view.findViewById(R.id.btn_love_6);


        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        // The balance is read once, when the view is created, and lowered after each purchase, so
        // later clicks compare against the reduced amount.
        oldCoins = preferences.getInt("CoinsRemaining", 0);



        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mark the family spell as active
                SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.putBoolean("Family", true);
                editor.apply();


                sendOnChannel1();


                Calendar timeratthepointofactivation = Calendar.getInstance();
                // The end time is the click time plus 30 minutes, e.g. a click at 14:00 sets the
                // alarm for 14:30.
                timeratthepointofactivation.add(Calendar.MINUTE, 30);
                startAlarmFamily(timeratthepointofactivation);

                DialogSpellActivated();



            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the local copy: with 20 coins the purchase goes through and
                // leaves 0, while 19 shows the not-enough dialog and changes nothing.
                if (oldCoins >= 20) {
                    //pass remaining coins to main activity
                    int newcoins = oldCoins - 20;
                    // The activity receives the absolute remaining balance, not the amount spent,
                    // before oldCoins and the flag are updated.
                    listenerSpentCoins.onInputSpentCoins(newcoins);
                    oldCoins = newcoins;


                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Family", true);
                    editor.apply();

                    sendOnChannel1();


                    Calendar timeratthepointofactivation = Calendar.getInstance();
                    // Adding Calendar.HOUR moves the time forward by that many hours, so the alarm
                    // fires 6 hours after the click.
                    timeratthepointofactivation.add(Calendar.HOUR, 6);
                    startAlarmFamily(timeratthepointofactivation);

                    DialogSpellActivated();
                } else {
                    DialogNotEnoughCoins();

                }
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldCoins >= 50) {
                    //pass remaining coins to main activity
                    int newcoins = oldCoins - 50;
                    listenerSpentCoins.onInputSpentCoins(newcoins);
                    oldCoins = newcoins;


                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Family", true);
                    editor.apply();

                    sendOnChannel1();


                    Calendar timeratthepointofactivation = Calendar.getInstance();
                    timeratthepointofactivation.add(Calendar.HOUR, 24);
                    startAlarmFamily(timeratthepointofactivation);

                    DialogSpellActivated();

                } else {
                    DialogNotEnoughCoins();

                }
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldCoins >= 250) {
                    //pass remaining coins to main activity
                    int newcoins = oldCoins - 250;
                    listenerSpentCoins.onInputSpentCoins(newcoins);
                    oldCoins = newcoins;


                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Family", true);
                    editor.apply();

                    sendOnChannel1();


                    Calendar timeratthepointofactivation = Calendar.getInstance();
                    // 167 hours is one hour short of seven days.
                    timeratthepointofactivation.add(Calendar.HOUR, 167);
                    startAlarmFamily(timeratthepointofactivation);

                    DialogSpellActivated();

                } else {
                    DialogNotEnoughCoins();

                }
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldCoins >= 750) {
                    //pass remaining coins to main activity
                    int newcoins = oldCoins - 750;
                    listenerSpentCoins.onInputSpentCoins(newcoins);
                    oldCoins = newcoins;


                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Family", true);
                    editor.apply();

                    sendOnChannel1();


                    Calendar timeratthepointofactivation = Calendar.getInstance();
                    // 720 hours is 30 days after the click.
                    timeratthepointofactivation.add(Calendar.HOUR, 720);
                    startAlarmFamily(timeratthepointofactivation);

                    DialogSpellActivated();

                } else {
                    DialogNotEnoughCoins();

                }
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldCoins >= 7000) {
                    //pass remaining coins to main activity
                    int newcoins = oldCoins - 7000;
                    listenerSpentCoins.onInputSpentCoins(newcoins);
                    oldCoins = newcoins;


                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("Family", true);
                    editor.apply();

                    // This tier schedules no AlertReceiverFamily broadcast, so an alarm set
                    // earlier by another tier stays in place.
                    sendOnChannel1();

                    DialogSpellActivated();

                } else {
                    DialogNotEnoughCoins();

                }
            }
        });

        return view;
    }

    /**
     * Both dialogs go through the child fragment manager, so they belong to this fragment.
     */
    public void DialogNotEnoughCoins(){
        new DialogNotEnoughCoins().show(getChildFragmentManager(), "DialogNotEnoughCoins");

    }

    public void DialogSpellActivated(){
        new DialogSpellActivated().show(getChildFragmentManager(), "DialogSpellActivated");

    }

    /**
     * Posts on channel1 with id 3, so a later purchase replaces the earlier notification; tapping
     * it opens MainActivity. On platforms with notification channels, channel1 must already exist
     * or nothing is shown.
     */
    public void sendOnChannel1(){

        Intent intent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 3, intent, 0);
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.family);
        Notification notification = new NotificationCompat.Builder(requireActivity(), "channel1")
                .setSmallIcon(R.drawable.ic_notification_family)
                .setLargeIcon(imageBitmap)
                .setContentTitle(getString(R.string.notification_family_title))
                .setContentText(getString(R.string.notification_family_desc))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(3, notification);
    }

    /**
     * Sets an exact wake-up alarm that broadcasts to AlertReceiverFamily at the given time. The
     * PendingIntent matches on request code 3 and the same intent, so a new purchase replaces an
     * earlier alarm instead of adding a second one.
     */
    private void startAlarmFamily(Calendar c) {
        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), AlertReceiverFamily.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 3, intent, 0);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }



    //LISTENER
    public interface UseCoinsListener {
        void onInputSpentCoins(Integer input);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // An activity without UseCoinsListener fails at attach time rather than on the first
        // purchase.
        if (context instanceof UseCoinsListener) {

            listenerSpentCoins = (UseCoinsListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Correct Listener Here");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();


        //Store Coins
        listenerSpentCoins = null;
    }

}
