/*
 * Sells the luck spell in six tiers, one per button. A purchase sets the boolean "Luck" in the
 * "Values" preferences, posts a notification, shows a confirmation dialog and, for the first five
 * tiers, schedules an exact alarm broadcast to AlertReceiverLuck. Tier one is free. Tiers two to
 * six compare their price with the balance cached from "CoinsRemaining" and hand the lowered
 * balance to the host activity through UseCoinsListener, or show a not-enough-coins dialog when
 * the balance is too low. The fragment never writes the balance key itself, and onAttach must have
 * stored the listener before any paid click.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverLuck;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughCoins;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogSpellActivated;

import java.util.Calendar;

public class StoreSpellLuckFragment extends Fragment {

    /**
     * Tier buttons in price order: free, 20, 50, 250, 750 and 7000 coins. The layout IDs keep
     * their btn_love_ names in this luck store.
     */
    private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;

    /**
     * Read once in onCreateView and lowered after each purchase, so repeated clicks in the same
     * view compare against, and report from, the reduced amount.
     */
    private Integer oldCoins;

    //Notifications
    private NotificationManagerCompat notificationManager;

    /**
     * The host activity implements this interface. It is a separate type from
     * StoreSpellMoneyFragment.UseCoinsListener, so a host must implement each one for onAttach to
     * accept it.
     */
    public interface UseCoinsListener {
        /**
         * Receives the balance left after a purchase, not the price paid. For example, 120 coins
         * and the 20-coin tier deliver 100.
         */
        void onInputSpentCoins(Integer inputSpent);
    }

    private StoreSpellLuckFragment.UseCoinsListener listenerSpentCoins;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.store_spell_luck2, container, false);

        // Fetched once per view. sendOnChannel1 reads this field, so it has to be set before any
        // click handler can post.
        notificationManager = NotificationManagerCompat.from(requireActivity());

        btn_1 = rootView.findViewById(R.id.btn_love_1);
        btn_2 = rootView.findViewById(R.id.btn_love_2);
        btn_3 = rootView.findViewById(R.id.btn_love_3);
        btn_4 = rootView.findViewById(R.id.btn_love_4);
        btn_5 = rootView.findViewById(R.id.btn_love_5);
        btn_6 = rootView.findViewById(R.id.btn_love_6);

        // With no stored balance the default is 0, which is below the cheapest price of 20, so
        // every paid tier shows the not-enough-coins dialog and only the free tier works.
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        oldCoins = prefs.getInt("CoinsRemaining", 0);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free tier skips the balance check and the listener, so it works at any
                // balance, including 0, and can be clicked repeatedly.
                SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Luck", true);
                editor.apply();

                sendOnChannel1();

                Calendar calendar = Calendar.getInstance();
                // Adds to the current wall-clock time, so a click at 10:00 schedules the broadcast
                // for 10:30.
                calendar.add(Calendar.MINUTE, 30);
                startAlarmLuck(calendar);

                DialogSpellActivated();
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the cached field rather than re-reading preferences, so balance
                // changes made outside this fragment while the view exists are not seen until
                // onCreateView runs again.
                if (oldCoins >= 20) {
                    int spentCoins = oldCoins - 20;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    // Lowering the cache makes a second click in the same view see the reduced
                    // balance. From 30 coins, one 20-coin purchase leaves 10, and the next click
                    // fails the >= 20 check.
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Luck", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 6);
                    startAlarmLuck(calendar);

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
                    int spentCoins = oldCoins - 50;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Luck", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 24);
                    startAlarmLuck(calendar);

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
                    int spentCoins = oldCoins - 250;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Luck", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    // 167 hours is one hour short of seven days. The 720 hours of the next tier
                    // equal thirty days.
                    calendar.add(Calendar.HOUR, 167);
                    startAlarmLuck(calendar);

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
                    int spentCoins = oldCoins - 750;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Luck", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 720);
                    startAlarmLuck(calendar);

                    DialogSpellActivated();
                } else {
                    DialogNotEnoughCoins();
                }
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top tier sets the flag and notifies, but schedules no alarm. Any alarm still
                // pending from an earlier luck purchase therefore keeps its old time.
                if (oldCoins >= 7000) {
                    int spentCoins = oldCoins - 7000;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Luck", true);
                    editor.apply();

                    sendOnChannel1();

                    DialogSpellActivated();
                } else {
                    DialogNotEnoughCoins();
                }
            }
        });

        return rootView;
    }

    /**
     * Shown through the child fragment manager, so the dialog is tied to this fragment's
     * lifecycle. The tag does not prevent a second copy if clicks repeat.
     */
    public void DialogNotEnoughCoins() {
        DialogFragment dialogNotEnoughCoins = new DialogNotEnoughCoins();
        dialogNotEnoughCoins.show(getChildFragmentManager(), "DialogNotEnoughCoins");
    }

    public void DialogSpellActivated() {
        DialogFragment dialogSpellActivated = new DialogSpellActivated();
        dialogSpellActivated.show(getChildFragmentManager(), "DialogSpellActivated");
    }

    /**
     * Posts under id 5. Each luck purchase replaces the previous luck notification instead of
     * adding another, while the money store's id 1 lets both spells show at once. Tapping the
     * notification opens MainActivity.
     */
    public void sendOnChannel1() {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 5, intent, 0);

        // Decoded from resources on every call for the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.clover_icon);

        // "channel1" must already have been registered elsewhere. On platforms with notification
        // channels, a post to an unknown channel is not displayed.
        Notification notification = new NotificationCompat.Builder(requireActivity(), "channel1")
                .setSmallIcon(R.drawable.ic_notification_luck)
                .setLargeIcon(bitmap)
                .setContentTitle(getString(R.string.notification_luck_title))
                .setContentText(getString(R.string.notification_luck_desc))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(5, notification);
    }

    /**
     * Each call builds an equal intent with request code 5, so it gets the same PendingIntent.
     * setExact then replaces any alarm still pending from an earlier luck purchase instead of
     * adding a second one. Buying 6 hours after 720 hours moves the broadcast to 6 hours from now.
     */
    private void startAlarmLuck(Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), AlertReceiverLuck.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 5, intent, 0);

        // RTC_WAKEUP measures the trigger in wall-clock milliseconds and wakes the device when it
        // fires.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Rejecting other hosts at attach time means the click handlers can call
        // listenerSpentCoins without a null check while the fragment is attached.
        if (context instanceof UseCoinsListener) {
            listenerSpentCoins = (UseCoinsListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement Correct Listener Here");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity after detaching; onAttach
        // sets it again on the next attach.
        listenerSpentCoins = null;
    }
}
