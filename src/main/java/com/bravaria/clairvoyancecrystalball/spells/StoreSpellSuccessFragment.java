/*
 * Shows a store screen of six buttons that each activate the same "Success" spell at a different
 * coin price and timer length. The balance is read from the "Values" preferences when the view is
 * built and kept in a field. Each paid button checks that field, lowers it, and passes the new
 * balance to the host activity through UseCoinsListener, which onAttach requires the host to
 * implement. Every purchase then sets the "Success" flag, posts a notification, and shows a
 * confirmation dialog. All but the sixth button also schedule an exact alarm that later fires
 * AlertReceiverSuccess.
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

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverSuccess;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughCoins;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogSpellActivated;

import java.util.Calendar;

    /**
     * Must be attached to a context that implements UseCoinsListener. The click handlers call the
     * listener without a null check, and it is set only between onAttach and onDetach.
     */
    public class StoreSpellSuccessFragment extends Fragment {
        /**
         * Set in onAttach and cleared in onDetach. It receives the balance left after a purchase,
         * not the amount spent.
         */
        private StoreSpellSuccessFragment.UseCoinsListener listenerSpentCoins;
        /**
         * Built from the activity each time the view is created. Only sendOnChannel1 uses it.
         */
        private NotificationManagerCompat notificationManager;
        private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
        /**
         * Balance read once in onCreateView; every handler checks and subtracts against this
         * value, and lowers it after a purchase.
         */
        private Integer oldCoins;

        /**
         * Inflates the layout, binds the six buttons, reads the balance once and attaches one
         * click handler per tier. Apart from the free first tier and the alarm-less sixth, the
         * handlers differ only in price and in how far ahead the alarm is set.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.store_spell_success, container, false);

            notificationManager = NotificationManagerCompat.from(requireActivity());

            btn_1 = view.findViewById(R.id.btn_love_1);
            btn_2 = view.findViewById(R.id.btn_love_2);
            btn_3 = view.findViewById(R.id.btn_love_3);
            btn_4 = view.findViewById(R.id.btn_love_4);
            btn_5 = view.findViewById(R.id.btn_love_5);
            btn_6 = view.findViewById(R.id.btn_love_6);

            // A missing key yields 0, so on a first run every paid tier falls through to the
            // not-enough-coins dialog.
            SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
            oldCoins = preferences.getInt("CoinsRemaining", 0);

            // The first tier skips the balance check and never calls the listener. It still sets
            // the flag, notifies, and schedules an alarm 30 minutes from now.
            btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads of "Values" see the flag immediately.
                    editor.putBoolean("Success", true);
                    editor.apply();

                    sendOnChannel1();

                    // Calendar.getInstance() is the current local time, so the alarm is measured
                    // from this click, not from any earlier purchase.
                    Calendar preNotifCal = Calendar.getInstance();
                    preNotifCal.add(Calendar.MINUTE, 30);

                    startAlarmSuccess(preNotifCal);

                    DialogSpellActivated();
                }
            });

            btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cost is checked against the balance: with 60 coins this passes and the
                    // listener receives 40.
                    if (oldCoins >= 20) {
                        // The host gets the new balance and the field is lowered before anything
                        // else happens. A second tap is then checked against the lowered value:
                        // starting from 60, it is checked against 40, leaving 20.
                        int newCoins = oldCoins - 20;
                        listenerSpentCoins.onInputSpentCoins(newCoins);
                        oldCoins = newCoins;

                        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("Success", true);
                        editor.apply();

                        sendOnChannel1();

                        Calendar preNotifCal = Calendar.getInstance();
                        preNotifCal.add(Calendar.HOUR, 6);

                        // startAlarmSuccess always reuses the same PendingIntent, so this replaces
                        // any alarm an earlier tier set. Buying a shorter tier after a longer one
                        // moves the fire time earlier.
                        startAlarmSuccess(preNotifCal);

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
                        int newCoins = oldCoins - 50;
                        listenerSpentCoins.onInputSpentCoins(newCoins);
                        oldCoins = newCoins;

                        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("Success", true);
                        editor.apply();

                        sendOnChannel1();

                        Calendar preNotifCal = Calendar.getInstance();
                        preNotifCal.add(Calendar.HOUR, 24);

                        startAlarmSuccess(preNotifCal);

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
                        int newCoins = oldCoins - 250;
                        listenerSpentCoins.onInputSpentCoins(newCoins);
                        oldCoins = newCoins;

                        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("Success", true);
                        editor.apply();

                        sendOnChannel1();

                        Calendar preNotifCal = Calendar.getInstance();
                        // Calendar.add with HOUR rolls the date over days, months and years as
                        // needed, so 167 hours lands on the correct wall-clock time.
                        preNotifCal.add(Calendar.HOUR, 167);

                        startAlarmSuccess(preNotifCal);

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
                        int newCoins = oldCoins - 750;
                        listenerSpentCoins.onInputSpentCoins(newCoins);
                        oldCoins = newCoins;

                        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("Success", true);
                        editor.apply();

                        sendOnChannel1();

                        Calendar preNotifCal = Calendar.getInstance();
                        // 720 hours is 30 days of 24 hours after the click.
                        preNotifCal.add(Calendar.HOUR, 720);

                        startAlarmSuccess(preNotifCal);

                        DialogSpellActivated();

                    } else {
                        DialogNotEnoughCoins();
                    }
                }
            });

            btn_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The top tier charges and notifies like the others but never calls
                    // startAlarmSuccess. An alarm set by an earlier purchase keeps its old fire
                    // time.
                    if (oldCoins >= 7000) {
                        int newCoins = oldCoins - 7000;
                        listenerSpentCoins.onInputSpentCoins(newCoins);
                        oldCoins = newCoins;

                        SharedPreferences preferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("Success", true);
                        editor.apply();

                        sendOnChannel1();

                        DialogSpellActivated();

                    } else {
                        DialogNotEnoughCoins();
                    }
                }
            });
            return view;
        }

        // dialog to inform the user that he does not have enough coins to activate the spell
        public void DialogNotEnoughCoins() {
            DialogNotEnoughCoins dialogNotEnoughCoins = new DialogNotEnoughCoins();
            // Showing the dialog on the child fragment manager ties its lifetime to this fragment
            // rather than to the activity.
            dialogNotEnoughCoins.show(getChildFragmentManager(), "DialogNotEnoughCoins");
        }

        public void DialogSpellActivated() {
            DialogSpellActivated dialogSpellActivated = new DialogSpellActivated();
            dialogSpellActivated.show(getChildFragmentManager(), "DialogSpellActivated");
        }

        /**
         * Builds a low-priority message notification on "channel1" that opens MainActivity when
         * tapped. The fixed id 2 passed to notify means each purchase replaces the previous
         * notification instead of stacking a new one.
         */
        public void sendOnChannel1() {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 2, intent, 0);

            // Decoded from the drawable on every call and used only as the large icon.
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.success);

            Notification notification = new NotificationCompat.Builder(requireActivity(), "channel1")
                    .setSmallIcon(R.drawable.ic_notification_success)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(getString(R.string.notification_success_title))
                    .setContentText(getString(R.string.notification_success_desc))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager.notify(2, notification);
        }

        /**
         * Sets an RTC_WAKEUP alarm at the calendar's wall-clock time, waking the device if it
         * sleeps. The intent has no extras and the request code is fixed, so every call matches
         * the same PendingIntent. AlarmManager therefore replaces the earlier alarm instead of
         * adding a second one.
         */
        private void startAlarmSuccess(Calendar calendar) {
            AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getActivity(), AlertReceiverSuccess.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 2, intent, 0);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Checking here makes a host without the interface fail on attach rather than on its
            // first purchase.
            if (context instanceof UseCoinsListener) {
                listenerSpentCoins = (UseCoinsListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement Correct Listener Here");
            }
        }

        /**
         * Called after each paid purchase with the balance that remains; the free first tier never
         * calls it.
         */
        public interface UseCoinsListener {
            void onInputSpentCoins(Integer newCoins);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Dropping the reference keeps the fragment from holding on to a detached activity.
            listenerSpentCoins = null;
        }
    }
