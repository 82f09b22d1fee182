/*
 * Runs a fortune reading on the home screen. Tapping the fortune-teller image checks the stored
 * spins and MyApp's load flags, plays a sound, hides the controls and animates a random icon
 * inside the crystal ball. When that animation ends, the controls return and loadRandomAction
 * rolls 0–99 against MyApp's thresholds to pick a phrase, free coins, a lucky number, a rating
 * prompt or a network dialog. Every outcome except the rating prompt and the network dialog spends
 * a spin through the host's listener. Counts, settings and the last bonus date live in the
 * "Values" preferences, and phrases arrive as JSON in the activity's launch intent.
 */
package com.bravaria.clairvoyancecrystalball;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.Parse;
import com.bravaria.clairvoyancecrystalball.classes.MyApp;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogFreeCoinsFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogFreeDailySpinsFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogLuckyNumberFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNetwork;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogNotEnoughReadings;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogPhraseFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogRateUsFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogThankYou;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogTutorial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSpinFragment extends Fragment {

    /**
     * Cached from preferences in onCreateView and not reloaded here, so a rating given while this
     * view exists is not seen until the view is built again.
     */
    private boolean hasRated;
    /**
     * Local mirrors of the "SpinsRemaining" and "CoinsRemaining" preferences; ReloadSharedPrefs
     * and the tap handler refresh them before they are used, because other code can change the
     * stored values.
     */
    private Integer spins, coins;
    /**
     * Compact year+month+day string of the last day the daily bonus was shown, compared in
     * dailyBonus.
     */
    private String savedDate;
    /**
     * Static, so the phrase chosen by LoadPhraseAndShow can be read through the class without a
     * reference to this fragment; it holds the latest phrase across instances.
     */
    public static String PhraseToDisplay;
    public static String LanguageDevice;

    //Buttons and Views
    private Button ButtonTutorial;
    /**
     * Title and subtitles are swapped between the idle state and the "loading result" state by
     * setInvisible and the animation-end listener.
     */
    private TextView tv_title, tv_subtitle, tv_subtitle2;
    /**
     * Adivino is the tap target that starts a reading; CrystalBall and Eye are shown only while
     * the icon animation runs.
     */
    private ImageView CrystalBall, Eye, Adivino;

    //Phrases
    public int lenghtobject;
    /**
     * One-based key of the phrase to show next, picked in getJsonFromSplash and re-picked after
     * each phrase is shown.
     */
    int randomnumber;
    /**
     * jsonObjectSplash holds the phrases, keyed "1" to "n"; it stays null when the intent had no
     * phrases or they failed to parse.
     */
    public JSONObject jsonObject, jsonObjectSplash;

    /**
     * Set in onCreateView from Parse's application context; supplies the load-success flags, the
     * outcome thresholds and the shared phrase string.
     */
    MyApp myApp;
    String myjson;

    //Sounds Effects
    private boolean effectsSettings;
    /**
     * A new pool is built by each onCreateView and released in onDestroyView, so it is valid only
     * while a view exists.
     */
    private SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load; they are only meaningful for the pool that produced
     * them.
     */
    private int sound1, sound2, sound3, sound4, sound5, sound6, sound7, sound8, sound9, sound10, sound11, sound12, sound13, sound14, sound15,
            soundball1, soundball2, soundball3, soundball4,
            reading_1, reading_2;

    //Vibrators
    private boolean vibrationSettings;

    //Listener
    private FragmentHomeListener listenerSpins;
    /**
     * Required by onAttach; the spins listener is optional there and stays null when the host does
     * not implement it.
     */
    private FragmentNewCoinsListener listenerCoins;

    //Handler for Daily Bonus
    public final Handler handler = new Handler();
    /**
     * True while the fragment is started: onStart sets it, and onStop, onDestroyView and onDetach
     * clear it. While it is false, this instance skips loadRandomAction and the animation-end
     * restore.
     */
    private Boolean attached = true;

    //Thresholds for the random actions
    private int percentPhrase;
    /**
     * Cumulative upper bounds copied from MyApp on each roll; each one must be at least the one
     * before, or its band is empty.
     */
    private int percentCoins;
    private int percentNumber;
    private int percentRating;

    /**
     * Runs after onCreateView, so myApp is already set when getJsonFromSplash reads its flags.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get the Phrase
        getJsonFromSplash(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spin, container, false);

        // Parse's application context is cast to MyApp, so the app's Application class must be
        // MyApp or this throws ClassCastException.
        myApp = (MyApp) Parse.getApplicationContext();

        ConstraintLayout constraintLayout = view.findViewById(R.id.layout);
        // The layout's background must be an AnimationDrawable; any other drawable makes this cast
        // throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) constraintLayout.getBackground();
        // Cross-fades between frames: 2 seconds fading in, 4 seconds fading out.
        animationDrawable.setEnterFadeDuration(2000);
        animationDrawable.setExitFadeDuration(4000);
        animationDrawable.start();

        //SharedPreferences initialization for spins, coins and settings
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        // Missing keys default to 0 spins and 0 coins, to not rated, and to sound and vibration
        // both on.
        spins = prefs.getInt("SpinsRemaining", 0);
        coins = prefs.getInt("CoinsRemaining", 0);
        hasRated = prefs.getBoolean("hasRated", false);
        effectsSettings = prefs.getBoolean("effectsSettings", true);
        vibrationSettings = prefs.getBoolean("vibrationSettings", true);
        // An empty default never equals a computed date string, so a first run always shows the
        // daily bonus.
        savedDate = prefs.getString("savedDate", "");

        ButtonTutorial = view.findViewById(R.id.btn_tutorial);
        tv_title = view.findViewById(R.id.tv_title);
        tv_subtitle = view.findViewById(R.id.tv_subtitle);
        tv_subtitle2 = view.findViewById(R.id.tv_subtitle2);
        Adivino = view.findViewById(R.id.adivino);
        CrystalBall = view.findViewById(R.id.crystal_ball);
        Eye = view.findViewById(R.id.crystal_ball_eye);

        //Create SoundPool
        CreateSoundPool();

        //Daily Bonus Trigger
        delayedDailyBonus();

        // The tutorial dialog uses the child fragment manager, so it belongs to this fragment
        // rather than the activity.
        ButtonTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogTutorial().show(getChildFragmentManager(), "DialogTutorial");
            }
        });

        // Only Adivino starts a reading; the crystal ball is display-only.
        CrystalBall.setClickable(false);

        Adivino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is read again on each tap, so a count changed since the view
                // was built (by the daily bonus or a spent spin) decides whether a reading can
                // start.
                SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
                spins = prefs.getInt("SpinsRemaining", 0);

                // Both config and phrases must have loaded; otherwise no spin is checked and the
                // network dialog is shown.
                if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess) {

                    if (spins > 0) {
                        if (effectsSettings) {
                            PlayRandomSound(v);
                        }
                        // Controls are hidden and disabled first so a second tap cannot start
                        // another reading while the animation runs; onAnimationEnd turns them back
                        // on.
                        setInvisible();
                        CrystalBall.setVisibility(View.VISIBLE);
                        randomImageSet();
                    }

                    else {
                        DialogNotEnoughReadings();
                    }
                }
                else {
                    // This dialog goes through the activity's fragment manager, unlike the
                    // child-manager dialogs below.
                    new DialogNetwork().show(requireActivity().getSupportFragmentManager().beginTransaction(), "DialogNetwork");
                }
            }
        });

       return view;
    }

    //Vibrations
    public void vibration() {
        if (vibrationSettings) {
            // requireActivity throws if the fragment is no longer attached; the call is skipped
            // entirely when vibration is turned off in settings.
            Vibrator vibratorSettings = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibratorSettings.vibrate(100); // Vibrate on spin
        }
    }

    //Make invisible expect crystalball
    public void setInvisible() {
        // Paired with the restore in onAnimationEnd; each view hidden or disabled here is shown or
        // enabled again there.
        Adivino.setVisibility(View.INVISIBLE);
        Adivino.setClickable(false);
        tv_title.setText(getResources().getString(R.string.loading_result));
        tv_subtitle.setVisibility(View.INVISIBLE);
        tv_subtitle2.setVisibility(View.INVISIBLE);
        ButtonTutorial.setClickable(false);
        ButtonTutorial.setVisibility(View.INVISIBLE);
    }

    //Daily Bonus calling
    public void delayedDailyBonus() {
        // Runs dailyBonus 500 ms after the view is built; onDetach removes the pending callback,
        // so it does not fire after detach.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dailyBonus();
            }
        }, 500);
    }

    /**
     * Builds today's key and compares it with savedDate; on a new day it refreshes the cached
     * counts, shows the free-spins dialog and stores the key, so later views built that day skip
     * the dialog.
     */
    public void dailyBonus() {
        // Get shared preferances
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        // Date Variables
        Calendar now = Calendar.getInstance();
        // MONTH is zero-based, so January gives 0.
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // The parts are joined without separators, so the key only needs to differ from one day to
        // the next; it is compared as a plain string and never parsed back.
        String today = "" + year + month + day;
        // Check if already awarded today
        if (!savedDate.equals(today)) {
            ReloadSharedPrefs();
            DialogFreeDailySpinsShow();
            // apply writes asynchronously, but the in-memory preferences update at once, so an
            // immediate read sees the new date.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("savedDate", today);
            editor.apply();
        }
    }

    /**
     * Called only from the end of the eye animation, so the result appears after the reading
     * effect; it does nothing once the fragment has stopped.
     */
    public void loadRandomAction() {
        if (attached) {
            percentPhrase = myApp.percentShowPhrase;
            percentCoins = myApp.percentShowCoins;
            percentNumber = myApp.percentShowNumber;
            percentRating = myApp.percentShowRateUs;

            // Random a Number between 0 and 99
            Random random = new Random();
            // nextInt(100) gives 0 to 99 inclusive, and the bands below are compared against that
            // range.
            int randomNum = random.nextInt(100);

            //Vibrate
            vibration();

            // The bands are cumulative, so the thresholds must not decrease. With 40/60/80/95, a
            // roll of 0–40 gives a phrase, 41–60 coins, 61–80 a lucky number, 81–95 rating, and
            // 96–99 falls through to the network dialog, as does a phrase on a screen that Splash
            // gave no phrases (one opened from a notification).
            if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess && jsonObjectSplash != null && randomNum >= 0 && randomNum <= percentPhrase) {
                Log.e("Showing", "Phrase");
                removeSpin();
                showPhrase();
            }

            else if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess && randomNum > percentPhrase && randomNum <= percentCoins) {
                Log.e("Showing", "FreeCoins");
                removeSpin();
                DialogFreeCoinsShow();
            }

            else if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess && randomNum > percentCoins && randomNum <= percentNumber) {
                Log.e("Showing", "LuckyNumber");
                removeSpin();
                DialogLuckyNumberShow();
            }

            else if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess && randomNum > percentNumber && randomNum <= percentRating
                    && (!hasRated || jsonObjectSplash != null)) {
                if (!hasRated) {
                    Log.e("Showing", "Rating because he hasnt rated");
                    DialogRateUsShow();
                }
                else {
                    Log.e("Showing", "Phrase because he has already rated");
                    removeSpin();
                    showPhrase();
                }
            }

            else {
                // Also reached when the roll lands above percentRating or when a chosen band's
                // conditions fail.
                new DialogNetwork().show(requireActivity().getSupportFragmentManager().beginTransaction(), "DialogNetwork");
            }
        }
    }

    /**
     * Reloads first, so the decrement starts from the stored count rather than a stale cached one.
     * With 3 stored, the host is told 2 and the cache becomes 2.
     */
    public void removeSpin() {
        ReloadSharedPrefs();
        // Depends on the listener set in onAttach; the host is expected to store the new count.
        listenerSpins.onInputHomeSpins(spins - 1);
        spins = spins - 1;
    }

    //Create SoundPool
    public void CreateSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most two sounds play at once; starting a third stops one of the two already playing.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();
        // Each load runs in the background and returns an ID at once; the final 1 is the load
        // priority argument.
        soundball1 = soundPool.load(getActivity(), R.raw.ball_effect_1_new, 1);
        soundball2 = soundPool.load(getActivity(), R.raw.ball_effect_2_fix, 1);
        soundball3 = soundPool.load(getActivity(), R.raw.ball_effect_3, 1);
        soundball4 = soundPool.load(getActivity(), R.raw.ball_effect_4_fix, 1);
        reading_1 = soundPool.load(getActivity(), R.raw.reading_1_fix2, 1);
        reading_2 = soundPool.load(getActivity(), R.raw.reading_2_fix2, 1);
        sound1 = soundPool.load(getActivity(), R.raw.sound1, 1);
        sound2 = soundPool.load(getActivity(), R.raw.sound2, 1);
        sound3 = soundPool.load(getActivity(), R.raw.sound3, 1);
        sound4 = soundPool.load(getActivity(), R.raw.sound4, 1);
        sound5 = soundPool.load(getActivity(), R.raw.sound5, 1);
        sound6 = soundPool.load(getActivity(), R.raw.sound6, 1);
        sound7 = soundPool.load(getActivity(), R.raw.sound7, 1);
        sound8 = soundPool.load(getActivity(), R.raw.sound8, 1);
        sound9 = soundPool.load(getActivity(), R.raw.sound9, 1);
        sound10 = soundPool.load(getActivity(), R.raw.sound10, 1);
        sound11 = soundPool.load(getActivity(), R.raw.sound11, 1);
        sound12 = soundPool.load(getActivity(), R.raw.sound12, 1);
        sound13 = soundPool.load(getActivity(), R.raw.sound13, 1);
        sound14 = soundPool.load(getActivity(), R.raw.sound14, 1);
        sound15 = soundPool.load(getActivity(), R.raw.sound15, 1);
    }

    /**
     * nextInt(19)+1 gives 1 to 19, each equally likely: 1–15 choose sound1–sound15 and 16–19
     * choose soundball1–soundball4. The reading sounds are never chosen here.
     */
    public void PlayRandomSound(View v) {
        Random random = new Random();
        int randomNum = random.nextInt(19) + 1;

        if (randomNum == 1) {
            // Arguments: left and right volume 1, priority 0, loop 0 (play once), rate 1 (normal
            // speed).
            soundPool.play(sound1, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 2) {
            soundPool.play(sound2, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 3) {
            soundPool.play(sound3, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 4) {
            soundPool.play(sound4, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 5) {
            soundPool.play(sound5, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 6) {
            soundPool.play(sound6, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 7) {
            soundPool.play(sound7, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 8) {
            soundPool.play(sound8, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 9) {
            soundPool.play(sound9, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 10) {
            soundPool.play(sound10, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 11) {
            soundPool.play(sound11, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 12) {
            soundPool.play(sound12, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 13) {
            soundPool.play(sound13, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 14) {
            soundPool.play(sound14, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 15) {
            soundPool.play(sound15, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 16) {
            soundPool.play(soundball1, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 17) {
            soundPool.play(soundball2, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 18) {
            soundPool.play(soundball3, 1, 1, 0, 0, 1);
        }
        else if (randomNum == 19) {
            soundPool.play(soundball4, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Picks reading_1 or reading_2 with equal chance; showPhrase calls it when a phrase is about
     * to be shown.
     */
    public void PlayPhraseRandomSound(View v) {
        Random random = new Random();
        int randomNum = random.nextInt(2) + 1;

        if (randomNum == 1) {
            soundPool.play(reading_1, 1, 1, 0, 0, 1);
        }

        else if (randomNum == 2) {
            soundPool.play(reading_2, 1, 1, 0, 0, 1);
        }

    }

    //Set a random icon on the image view
    public void randomImageSet() {
        // 35 drawable names, so each icon is picked with a chance of 1 in 35.
        List<String> imagesList = new ArrayList<>();
        imagesList.add("image_1_star_128");
        imagesList.add("image_3_astrologia_128");
        imagesList.add("image_4_atrapasuenos_128");
        imagesList.add("image_5_bicho_128");
        imagesList.add("image_6_128");
        imagesList.add("image_8_128");
        imagesList.add("image_9_128");
        imagesList.add("image_10_128");
        imagesList.add("image_11_128");
        imagesList.add("image_12_128");
        imagesList.add("image_13_128");
        imagesList.add("image_14_128");
        imagesList.add("image_15_128");
        imagesList.add("image_16_128");
        imagesList.add("image_17_128");
        imagesList.add("image_18_128");
        imagesList.add("image_19_128");
        imagesList.add("image_20_128");
        imagesList.add("image_21_128");
        imagesList.add("image_22_128");
        imagesList.add("image_23_128");
        imagesList.add("image_24_128");
        imagesList.add("image_25_128");
        imagesList.add("image_26_128");
        imagesList.add("image_27_128");
        imagesList.add("image_28_128");
        imagesList.add("image_29_128");
        imagesList.add("image_30_128");
        imagesList.add("image_31_128");
        imagesList.add("image_32_128");
        imagesList.add("image_33_128");
        imagesList.add("image_34_128");
        imagesList.add("image_35_128");
        imagesList.add("image_36_128");
        imagesList.add("image_37_128");

        //Randomize List
        Random random = new Random();
        String item = imagesList.get(random.nextInt(imagesList.size()));

        //Set the Image
        Context context = Parse.getApplicationContext();
        // Looks up the drawable by name at runtime, so a renamed or removed drawable is only found
        // missing here and not at compile time.
        int id = context.getResources().getIdentifier("drawable/" + item, null, context.getPackageName());

        Eye.setImageResource(id);

        // Starts the animation that ends the reading, so the icon must be set before it runs.
        randomEffectOnEye();

    }

    public void randomEffectOnEye() {
        // "ZoomIn" appears twice, so it is drawn with chance 2/10 while every other effect has
        // 1/10.
        List<String> effectsList = new ArrayList<>();
        effectsList.add("ZoomIn");
        effectsList.add("Bounce");
        effectsList.add("Tada");
        effectsList.add("Flash");
        effectsList.add("Pulse");
        effectsList.add("RubberBand");
        effectsList.add("Shake");
        effectsList.add("Swing");
        effectsList.add("RotateIn");
        effectsList.add("ZoomIn");

        //Randomize duration
        Random random = new Random();
        // nextInt(2001) gives 0 to 2000, so the animation lasts 3000 to 5000 ms.
        int duration = random.nextInt(2001) + 3000;

        //Randomize List
        String item = effectsList.get(random.nextInt(effectsList.size()));
        CrystalBall.setClickable(false);
        // Techniques.valueOf needs each string to match an enum constant name exactly, or it
        // throws IllegalArgumentException.
        YoYo.with(Techniques.valueOf(item))
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the fragment stops or its view is destroyed;
                        // the flag stops this code from touching views or showing dialogs then.
                        if (attached) {
                            CrystalBall.setVisibility(View.INVISIBLE);
                            Eye.setVisibility(View.INVISIBLE);
                            Adivino.setVisibility(View.VISIBLE);
                            Adivino.setClickable(true);
                            tv_title.setText(getResources().getString(R.string.reading_title_1));
                            tv_subtitle.setVisibility(View.VISIBLE);
                            tv_subtitle2.setVisibility(View.VISIBLE);
                            ButtonTutorial.setClickable(true);
                            ButtonTutorial.setVisibility(View.VISIBLE);
                            // Chosen only after the controls are restored, so a dialog opened by
                            // the result appears over the idle screen.
                            loadRandomAction();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .duration(duration)
                .repeat(0)
                .playOn(Eye);
        // Eye is made visible after the animation is queued, so it appears together with the
        // effect's first frame.
        Eye.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes both cached counts from storage; callers use it before acting on spins.
     */
    public void ReloadSharedPrefs() {
        //SharedPreferences
        SharedPreferences prefs = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        spins = prefs.getInt("SpinsRemaining", 0);
        coins = prefs.getInt("CoinsRemaining", 0);
    }

    public void getJsonFromSplash(Activity context) {

        // Without both load flags, no phrases are read and the network dialog is shown.
        if (myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess) {
            try {
                // get the intent from the calling activity
                Intent intent = context.getIntent();
                // Phrases are passed as a JSON string under the "jsonObject" extra; a launch
                // without it, such as one opened from a notification, shows the network dialog and
                // leaves jsonObjectSplash null.
                if (intent != null && intent.hasExtra("jsonObject")) {
                    String json = intent.getStringExtra("jsonObject");
                    // A malformed string throws JSONException here, caught below; jsonObjectSplash
                    // then stays null, so loadRandomAction never chooses the phrase outcome.
                    jsonObjectSplash = new JSONObject(Objects.requireNonNull(json));
                    Log.e("splashjson", "jsonObject : " + jsonObjectSplash);

                    if (jsonObjectSplash != null) {
                        lenghtobject = jsonObjectSplash.length();
                        Random random = new Random();
                        // This yields 1 to length, so phrase keys are expected to be numeric
                        // strings starting at "1".
                        randomnumber = random.nextInt(lenghtobject) + 1;
                    }
                } else {
                    new DialogNetwork().show(requireActivity().getSupportFragmentManager().beginTransaction(), "DialogNetwork");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Also sent to Crashlytics, so parse failures in the field are visible in crash
                // reports.
                FirebaseCrashlytics.getInstance().log("jsonObjectSplash Exception : " + e.getMessage());
            }
        }

        else {
            new DialogNetwork().show(requireActivity().getSupportFragmentManager().beginTransaction(), "DialogNetwork");
        }
    }

    // Load Phrase from JSON onto Crystal Ball
    public void LoadPhraseAndShow() {

        if (myApp.JSONPhrasesSuccess) {

            try {
                // Reads the key picked earlier; a missing key throws JSONException, which is
                // printed, and then no dialog is shown.
                myApp.StringApp = jsonObjectSplash.getString(String.valueOf(randomnumber));
                // Both copies are set before the dialog is created, so anything that reads them
                // while the dialog shows gets this phrase.
                PhraseToDisplay = myApp.StringApp;

                // re-randomize
                Random random = new Random();
                // Picks the key for the next reading; repeats are possible because keys are drawn
                // independently each time.
                randomnumber = random.nextInt(lenghtobject) + 1;
                Log.d("jsonarraylengh", String.valueOf(lenghtobject));
                Log.d("jsonrandomnumber", String.valueOf(randomnumber));

                DialogPhraseShow();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sound is started first so it plays while the phrase dialog opens; it is skipped when
     * effects are turned off.
     */
    public void showPhrase() {
        if (effectsSettings) {
            PlayPhraseRandomSound(getView());
        }
        LoadPhraseAndShow();
    }

    ////////////
    //Dialogs //
    ////////////
    public void DialogFreeCoinsShow() {
        // These dialogs use the child fragment manager, so they are tied to this fragment's
        // lifecycle; each tag names its dialog type.
        new DialogFreeCoinsFragment().show(getChildFragmentManager(), "DialogFreeCoinsFragment");
    }

    public void DialogRateUsShow() {
        new DialogRateUsFragment().show(getChildFragmentManager(), "DialogRateUs");
    }

    public void DialogFreeDailySpinsShow() {
        new DialogFreeDailySpinsFragment().show(getChildFragmentManager(), "DialogFreeDailySpinsShow");
    }

    public void DialogPhraseShow() {
        new DialogPhraseFragment().show(getChildFragmentManager(), "DialogPhraseFragment");
    }

    public void DialogLuckyNumberShow() {
        new DialogLuckyNumberFragment().show(getChildFragmentManager(), "DialogLuckyNumberFragment");
    }

    public void DialogThankYou() { new DialogThankYou().show(getChildFragmentManager(), "DialogThankYou"); }

    public void DialogNotEnoughReadings() { new DialogNotEnoughReadings().show(getChildFragmentManager(), "DialogNotEnoughReadings"); }

    //Communication between Fragments and Activity
    public interface FragmentHomeListener {
        /**
         * Receives the new absolute spin count, not a change amount.
         */
        void onInputHomeSpins(Integer amountSpins);
    }

    public interface FragmentNewCoinsListener {
        /**
         * Receives a new absolute coin count.
         */
        void onInputHomeCoins(Integer amountCoins);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The spins listener is optional here, but removeSpin calls it without a null check.
        if (context instanceof FragmentHomeListener) {
            listenerSpins = (FragmentHomeListener)context;
        }
        if (context instanceof FragmentNewCoinsListener) {
            listenerCoins = (FragmentNewCoinsListener)context;
        } else {
            // The host activity must implement the coins listener; otherwise attaching fails with
            // this exception.
            throw new RuntimeException(context.toString() + " must implement FragmentAListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before the listeners are nulled, so a late animation end does not reach
        // loadRandomAction and, from there, removeSpin.
        attached = false;
        super.onDetach();
        listenerSpins = null;
        listenerCoins = null;
        // A null token removes every pending callback, including a daily bonus not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        // Set before the pool is released, so an animation that finishes later does not touch
        // views or sounds from the destroyed view.
        attached = false;
        // onCreateView makes a new pool each time, so this view's pool is released with it.
        soundPool.release();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again each time the fragment becomes visible, after onStop or onDestroyView cleared
        // it.
        attached = true;
    }

    @Override
    public void onStop() {
        // Stops results from appearing while the fragment is off screen; a reading whose animation
        // ends in that time is dropped and spends no spin.
        attached = false;
        super.onStop();
    }

}
