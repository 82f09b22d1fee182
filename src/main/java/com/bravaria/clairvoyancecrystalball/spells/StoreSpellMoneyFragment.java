/*
 * Sells the money spell through six buttons. This mirrors the luck store, but it uses the "Money"
 * flag, the alarm receiver AlertReceiverMoney and id 1 for both the notification and the pending
 * intents. Each purchase writes the flag to the "Values" preferences, posts a notification and
 * shows a confirmation dialog, and the first five tiers also schedule an exact alarm. Tier one
 * costs nothing. The other tiers check a price against the balance cached from "CoinsRemaining",
 * pass the remaining balance to the host through UseCoinsListener, and fall back to a
 * not-enough-coins dialog when the balance is too low.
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
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverMoney;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughCoins;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogSpellActivated;

import java.util.Calendar;

public class StoreSpellMoneyFragment extends Fragment {

    /**
     * Ordered from the free 30-minute tier to the 7000-coin tier. The IDs reuse the btn_love_
     * names as they stand.
     */
    private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;

    /**
     * Read once in onCreateView and lowered after each purchase. A second click in the same view
     * uses, and reports from, the reduced balance.
     */
    private Integer oldCoins;

    //Notifications
    private NotificationManagerCompat notificationManager;

    /**
     * A nested type of its own, distinct from the luck store's interface of the same name. The
     * host activity must implement this one, or onAttach throws.
     */
    public interface UseCoinsListener {
        /**
         * Gets the new balance after a purchase. For example, 800 coins and the 750-coin tier
         * deliver 50.
         */
        void onInputSpentCoins(Integer inputSpent);
    }

    private UseCoinsListener listenerSpentCoins;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.store_spell_money, container, false);

        // Needed by sendOnChannel1, so it is assigned before the buttons get their listeners.
        notificationManager = NotificationManagerCompat.from(requireActivity());

        btn_1 = rootView.findViewById(R.id.btn_love_1);
        btn_2 = rootView.findViewById(R.id.btn_love_2);
        btn_3 = rootView.findViewById(R.id.btn_love_3);
        btn_4 = rootView.findViewById(R.id.btn_love_4);
        btn_5 = rootView.findViewById(R.id.btn_love_5);
        btn_6 = rootView.findViewById(R.id.btn_love_6);

        // Read once per view creation. A missing key yields 0, which fails every paid tier's check
        // because the cheapest costs 20.
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        oldCoins = prefs.getInt("CoinsRemaining", 0);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No price and no listener call, so this tier works at any balance and leaves the
                // cached balance unchanged.
                SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Money", true);
                editor.apply();

                sendOnChannel1();

                Calendar calendar = Calendar.getInstance();
                // Trigger is the current wall-clock time plus 30 minutes. A click at 14:10 fires
                // the broadcast at 14:40.
                calendar.add(Calendar.MINUTE, 30);
                startAlarmMoney(calendar);

                DialogSpellActivated();
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the cached field only. A balance stored elsewhere after this
                // view was created is not picked up until the view is rebuilt.
                if (oldCoins >= 20) {
                    int spentCoins = oldCoins - 20;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    // Keeps the cache in step with the value just reported. From 60 coins, one
                    // 50-coin purchase leaves 10, and the next 20-coin click then shows the
                    // not-enough-coins dialog.
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Money", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 6);
                    startAlarmMoney(calendar);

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
                    editor.putBoolean("Money", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 24);
                    startAlarmMoney(calendar);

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
                    editor.putBoolean("Money", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    // One hour less than seven days. The next tier's 720 hours equal thirty days.
                    calendar.add(Calendar.HOUR, 167);
                    startAlarmMoney(calendar);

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
                    editor.putBoolean("Money", true);
                    editor.apply();

                    sendOnChannel1();

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 720);
                    startAlarmMoney(calendar);

                    DialogSpellActivated();
                } else {
                    DialogNotEnoughCoins();
                }
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag and posts the notification, but schedules no alarm. A money alarm
                // left pending by an earlier purchase keeps its previous trigger time.
                if (oldCoins >= 7000) {
                    int spentCoins = oldCoins - 7000;
                    listenerSpentCoins.onInputSpentCoins(spentCoins);
                    oldCoins = spentCoins;

                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Money", true);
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
     * Uses the child fragment manager so the dialog belongs to this fragment. Repeated clicks can
     * stack copies, because the tag is not checked first.
     */
    public void DialogNotEnoughCoins() {
        DialogFragment dialogNotEnoughCoins = new DialogNotEnoughCoins();
        dialogNotEnoughCoins.show(getChildFragmentManager(), "DialogNotEnoughCoins");
    }

    /**
     * Each paid or free purchase that reaches this call has already written the flag and posted
     * the notification.
     */
    public void DialogSpellActivated() {
        DialogFragment dialogSpellActivated = new DialogSpellActivated();
        dialogSpellActivated.show(getChildFragmentManager(), "DialogSpellActivated");
    }

    /**
     * Notification id 1 replaces any earlier money notification rather than stacking, and differs
     * from the luck store's id 5, so both can be visible together. Tapping it launches
     * MainActivity.
     */
    public void sendOnChannel1() {

        Intent intent = new Intent(getActivity(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, 0);

        // Decodes the large icon from resources each time a notification is posted.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.money);

        // Posts to "channel1", which must already exist. On platforms with notification channels,
        // posting to an unregistered one shows nothing.
        Notification notification = new NotificationCompat.Builder(requireActivity(), "channel1")
                .setSmallIcon(R.drawable.ic_notification_money_on)
                .setLargeIcon(bitmap)
                .setContentTitle(getString(R.string.notification_money_title))
                .setContentText(getString(R.string.notification_money_desc))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(1, notification);
    }

    /**
     * An equal intent with request code 1 resolves to the same PendingIntent on every call, so a
     * new purchase replaces the pending money alarm. A 24-hour purchase made during a 720-hour
     * spell moves the broadcast to 24 hours from now.
     */
    private void startAlarmMoney(Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), AlertReceiverMoney.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, intent, 0);

        // Fires at an exact wall-clock time and wakes the device if it is asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing at attach time guarantees the listener is set before any paid click can use it.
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
        // Cleared on detach so no activity reference outlives the attachment; the next onAttach
        // sets it again.
        listenerSpentCoins = null;
    }
}
