/*
 * Shows six love-spell purchase buttons. An accepted tap sets the "Love" flag in the "Values"
 * shared preferences, posts a notification and shows a confirmation dialog. The balance comes once
 * from "CoinsRemaining" when the view is built, and each paid purchase lowers a field copy of it.
 * The result goes to the host activity through UseCoinsListener, which onAttach insists on. Most
 * tiers also set an exact alarm that fires AlertReceiverLove when the tier's time has passed.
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
import androidx.fragment.app.Fragment;

import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverLove;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughCoins;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogSpellActivated;

import java.util.Calendar;

public class StoreSpellLoveFragment extends Fragment {

  /**
   * Host set in onAttach and cleared in onDetach; paid taps send it the balance left after
   * spending.
   */
  private UseCoinsListener listenerSpentCoins;
  /**
   * Balance snapshot taken in onCreateView and lowered only by this fragment's own purchases,
   * never refreshed from preferences between taps.
   */
  private Integer oldCoins;
  private Button btn_1;
  private Button btn_2;
  private Button btn_3;
  private Button btn_4;
  private Button btn_5;
  private Button btn_6;

  private NotificationManagerCompat notificationManager;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.store_spell_love, container, false);

    // Stored for sendOnChannel1, which posts through it on each activation.
    notificationManager = NotificationManagerCompat.from(requireActivity());
    btn_1 = view.findViewById(R.id.btn_love_1);
    btn_2 = view.findViewById(R.id.btn_love_2);
    btn_3 = view.findViewById(R.id.btn_love_3);
    btn_4 = view.findViewById(R.id.btn_love_4);
    btn_5 = view.findViewById(R.id.btn_love_5);
    btn_6 = view.findViewById(R.id.btn_love_6);

    // A missing "CoinsRemaining" key reads as 0, leaving only the free tier usable.
    SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
    oldCoins = sharedPreferences.getInt("CoinsRemaining", 0);

    // Free tier: no coin check, flag set, notification posted and the alarm set 30 minutes ahead.
    btn_1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
        editor.putBoolean("Love", true);
        editor.apply();

        sendOnChannel1();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);
        startAlarmLove(calendar);
        DialogSpellActivated();
      }
    });

    btn_2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Example: at 25 coins a tap leaves 5, reported to the host and stored in oldCoins, so a
        // second tap fails the check and shows the not-enough-coins dialog without touching the
        // flag.
        if (oldCoins >= 20) {

          Integer newCoins = oldCoins - 20;
          listenerSpentCoins.onInputSpentCoins(newCoins);
          oldCoins = newCoins;

          SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
          editor.putBoolean("Love", true);
          editor.apply();

          sendOnChannel1();
          Calendar calendar = Calendar.getInstance();
          // Adding 6 to HOUR moves the alarm time 6 hours past the tap.
          calendar.add(Calendar.HOUR, 6);
          startAlarmLove(calendar);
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

          Integer newCoins = oldCoins - 50;
          listenerSpentCoins.onInputSpentCoins(newCoins);
          oldCoins = newCoins;

          SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
          editor.putBoolean("Love", true);
          editor.apply();

          sendOnChannel1();
          Calendar calendar = Calendar.getInstance();
          calendar.add(Calendar.HOUR, 24);
          startAlarmLove(calendar);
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

          Integer newCoins = oldCoins - 250;
          listenerSpentCoins.onInputSpentCoins(newCoins);
          oldCoins = newCoins;

          SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
          editor.putBoolean("Love", true);
          editor.apply();

          sendOnChannel1();
          Calendar calendar = Calendar.getInstance();
          // 167 hours is 6 days and 23 hours after the tap.
          calendar.add(Calendar.HOUR, 167);
          startAlarmLove(calendar);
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

          Integer newCoins = oldCoins - 750;
          listenerSpentCoins.onInputSpentCoins(newCoins);
          oldCoins = newCoins;

          SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
          editor.putBoolean("Love", true);
          editor.apply();

          sendOnChannel1();
          Calendar calendar = Calendar.getInstance();
          // 720 hours is 30 days after the tap.
          calendar.add(Calendar.HOUR, 720);
          startAlarmLove(calendar);
          DialogSpellActivated();
        } else {
          DialogNotEnoughCoins();
        }
      }
    });

    btn_6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Highest tier sets the flag and notifies but schedules no alarm.
        if (oldCoins >= 7000) {

          Integer newCoins = oldCoins - 7000;
          listenerSpentCoins.onInputSpentCoins(newCoins);
          oldCoins = newCoins;

          SharedPreferences.Editor editor = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit();
          editor.putBoolean("Love", true);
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

  /**
   * Shown through the child fragment manager, so it is tied to this fragment.
   */
  public void DialogNotEnoughCoins() {
    DialogNotEnoughCoins dialogNotEnoughCoins = new DialogNotEnoughCoins();
    dialogNotEnoughCoins.show(getChildFragmentManager(), "DialogNotEnoughCoins");
  }

  public void DialogSpellActivated() {
    DialogSpellActivated dialogSpellActivated = new DialogSpellActivated();
    dialogSpellActivated.show(getChildFragmentManager(), "DialogSpellActivated");
  }

  /**
   * Posts the love notification, which opens MainActivity when tapped. Id 0 is reused, so each
   * activation replaces the previous love notification, and it is distinct from the health one
   * that uses id 4. On API 26 and above "channel1" must be a registered channel.
   */
  public void sendOnChannel1() {

    Intent activityIntent = new Intent(getActivity(), MainActivity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, activityIntent, 0);

    // The bitmap serves as the notification's large icon and is decoded on every call.
    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.love_heart);
    Notification notification = new NotificationCompat.Builder(requireActivity(), "channel1")
        .setSmallIcon(R.drawable.ic_notification_love)
        .setLargeIcon(image)
        .setContentTitle(getString(R.string.notification_love_title))
        .setContentText(getString(R.string.notification_love_desc))
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        .setContentIntent(contentIntent)
        .build();

    notificationManager.notify(0, notification);

  }

  /**
   * Sets a wake-up alarm on wall-clock time that broadcasts to AlertReceiverLove. With request
   * code 0 and an identical intent on each call, the existing PendingIntent is matched and
   * setExact replaces any pending love alarm, leaving one scheduled end time.
   */
  private void startAlarmLove(Calendar calendar) {
    AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getActivity(), AlertReceiverLove.class);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Rejects a host that cannot take balance updates as soon as the fragment attaches.
    if (context instanceof UseCoinsListener) {
      listenerSpentCoins = (UseCoinsListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement Correct Listener Here");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so no reference to the departed host remains.
    listenerSpentCoins = null;
  }

  /**
   * Implemented by the host to take the remaining balance, not the cost, after each paid purchase.
   */
  public interface UseCoinsListener {
    void onInputSpentCoins(Integer input);
  }
}
