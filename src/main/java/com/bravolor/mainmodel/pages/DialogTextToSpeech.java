/*
 * Turns a list of item ids into a queue of spoken parts and plays them one at a time. play builds
 * the queue from the database and the ticked languages, then calls speakNext, which hands one part
 * to the SpeechEngine. The engine's completion, error or unavailable callbacks come back through
 * handler to call speakNext again, so a part starts only after the previous one ends. playing and
 * next are the state this loop shares; stopPlaying clears playing and any pending posts, after
 * which late callbacks do nothing.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.mainmodel.tts.SpeechProcessListener;
import com.bravolor.model.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The listen dialog: plays the given words one after another, each word's title in its own
 * language and then its translation in the other, for the languages ticked, at the speed chosen
 * here and kept by Configuration.
 */
public class DialogTextToSpeech extends BottomSheetDialogFragment implements SpeechProcessListener {

    /** Speech speed of the dialog; rate is TextToSpeech's speech rate. */
    public enum Speed {
        /**
         * Declaration order matters: the ordinal indexes SPEED_BUTTONS and values()[i] maps a
         * button back, so both lists must keep the same order.
         */
        SLOW(0.6f), NORMAL(1f), FAST(1.5f);

        public final float rate;

        Speed(float rate) {
            this.rate = rate;
        }
    }

    private static final String ITEM_IDS = "item_ids";
    private static final int[] SPEED_BUTTONS = {R.id.tts_speed_slow, R.id.tts_speed_normal, R.id.tts_speed_fast};

    /** One text to speak: a word's title or translation. */
    private static class Part {
        /**
         * lang selects the voice and the checkbox that gates the part, and text is what gets read.
         * word and wordIndex only fill the shown word and progress, so a translation part still
         * shows its word.
         */
        final SpeechEngine.Lang lang;
        final String text;
        final String word;
        final int wordIndex;

        Part(SpeechEngine.Lang lang, String text, String word, int wordIndex) {
            this.lang = lang;
            this.text = text;
            this.word = word;
            this.wordIndex = wordIndex;
        }
    }

    /**
     * All callback work is posted here, so speakNext and the toasts run on the main thread one at
     * a time, and stopPlaying can cancel whatever is still waiting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Part> parts = new ArrayList<>();
    /**
     * Counts every id passed, including ids with no item, so progress is measured against the full
     * list.
     */
    private int wordCount;
    /**
     * Index of the part after the one last handed to the engine, so next - 1 is the part in
     * progress when a callback arrives.
     */
    private int next;
    private boolean playing;
    private SpeechEngine engine;

    private TextView wordView;
    private TextView progressView;
    private CheckBox firstLang;
    private CheckBox secondLang;
    private Button playButton;

    public static DialogTextToSpeech newInstance(int[] itemIds) {
        DialogTextToSpeech dialog = new DialogTextToSpeech();
        Bundle args = new Bundle();
        args.putIntArray(ITEM_IDS, itemIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_to_speech, container, false);
        wordView = view.findViewById(R.id.tts_word);
        progressView = view.findViewById(R.id.tts_progress);
        firstLang = view.findViewById(R.id.tts_first_lang);
        secondLang = view.findViewById(R.id.tts_second_lang);
        playButton = view.findViewById(R.id.tts_play);
        RadioGroup speed = view.findViewById(R.id.tts_speed);

        // A language without speech support, or the second one of a one-language dictionary, is
        // neither shown nor played.
        showLanguage(firstLang, Configuration.getFirstLanguageTitle(getContext()), Configuration.isTtsSupportFirstLang(getContext()));
        showLanguage(secondLang, Configuration.getSecondLanguageTitle(getContext()),
                Configuration.isTtsSupportSecondLang(getContext()) && !Configuration.isMonolingual(requireActivity()));

        // The saved speed's ordinal chooses its button; for example, NORMAL, with ordinal 1,
        // checks tts_speed_normal.
        speed.check(SPEED_BUTTONS[Configuration.getTtsSpeed(getContext()).ordinal()]);
        speed.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < SPEED_BUTTONS.length; i++) {
                // Only an id found in SPEED_BUTTONS is saved, as the Speed whose ordinal matches
                // its position.
                if (SPEED_BUTTONS[i] == checkedId) Configuration.saveTtsSpeed(getActivity(), Speed.values()[i]);
            }
        });
        playButton.setOnClickListener(v -> {
            if (playing) stopPlaying();
            else play();
        });

        engine = SpeechEngine.getInstance(Configuration.getFirstLanguageLocale(getContext()),
                Configuration.getSecondLanguageLocale(getContext()), this);
        return view;
    }

    private static void showLanguage(CheckBox box, String title, boolean shown) {
        box.setText(title);
        // The checked state follows the shown state, so a hidden language is unchecked and addPart
        // drops its parts.
        box.setChecked(shown);
        box.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Playback is stopped before the listener is detached, which halts speech and drops queued
        // posts so nothing reaches the destroyed views.
        stopPlaying();
        engine.setProcessListener(null);
        super.onDestroyView();
    }

    private void play() {
        // The queue is rebuilt on every press, so ticks changed since the last run take effect.
        parts.clear();
        int[] ids = requireArguments().getIntArray(ITEM_IDS);
        wordCount = ids.length;
        DatabaseHelper db = DatabaseHelper.newInstance(getContext(), null);
        boolean monolingual = Configuration.isMonolingual(requireActivity());
        for (int i = 0; i < ids.length; i++) {
            DictItem item = db.getItem(ids[i], false, false);
            if (item == null) continue;
            // Only PRIMARY_LANGUAGE_SECOND reads the title in the second language; any other value
            // uses the first.
            SpeechEngine.Lang titleLang = item.lang == Configuration.PRIMARY_LANGUAGE_SECOND ? SpeechEngine.Lang.SECOND_LANG : SpeechEngine.Lang.FIRST_LANG;
            // The translation is read in the other language; for example, a first-language word
            // gets its body in the second. A monolingual dictionary reads both in the title's
            // language.
            SpeechEngine.Lang bodyLang = monolingual ? titleLang
                    : titleLang == SpeechEngine.Lang.FIRST_LANG ? SpeechEngine.Lang.SECOND_LANG : SpeechEngine.Lang.FIRST_LANG;
            addPart(titleLang, item.title, item.title, i);
            // The body is HTML, so it is converted to plain text before speaking and no markup is
            // read aloud.
            addPart(bodyLang, HtmlCompat.fromHtml(item.getBody(getContext()), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), item.title, i);
        }
        next = 0;
        playing = true;
        playButton.setText(R.string.tts_stop);
        speakNext();
    }

    private void addPart(SpeechEngine.Lang lang, String text, String word, int wordIndex) {
        CheckBox box = lang == SpeechEngine.Lang.FIRST_LANG ? firstLang : secondLang;
        // A part is added only when its language box is ticked and its text is neither null nor
        // blank, so an empty translation leaves only the title.
        if (box.isChecked() && text != null && !text.trim().isEmpty()) parts.add(new Part(lang, text, word, wordIndex));
    }

    /** Speaks the next part, skipping languages the engine has found missing; the end stops. */
    private void speakNext() {
        // Posts can arrive after a stop or after the fragment has left, and this guard makes them
        // do nothing.
        if (!playing || !isAdded()) return;
        while (next < parts.size() && !isAvailable(parts.get(next).lang)) next++;
        if (next >= parts.size()) {
            stopPlaying();
            return;
        }
        // next is advanced before speaking, which is why notSupported finds the failing part at
        // next - 1.
        Part part = parts.get(next++);
        wordView.setText(part.word);
        // wordIndex is zero-based, so the first of three words shows 1 and 3.
        progressView.setText(getString(R.string.tts_progress, part.wordIndex + 1, wordCount));
        engine.speak(part.lang, part.text, requireActivity());
    }

    private boolean isAvailable(SpeechEngine.Lang lang) {
        return lang == SpeechEngine.Lang.FIRST_LANG ? engine.isFirstLangAvailable(getContext()) : engine.isSecondLangAvailable(getContext());
    }

    private void stopPlaying() {
        playing = false;
        // Passing null removes every pending post on this handler, so a queued speakNext cannot
        // restart playback.
        handler.removeCallbacksAndMessages(null);
        engine.stop();
        playButton.setText(R.string.tts_play);
    }

    /** The part just asked for was not spoken: says so and goes on. */
    private void notSupported() {
        handler.post(() -> {
            if (!playing || !isAdded()) return;
            SpeechEngine.Lang lang = parts.get(next - 1).lang;
            String title = lang == SpeechEngine.Lang.FIRST_LANG ? Configuration.getFirstLanguageTitle(getContext()) : Configuration.getSecondLanguageTitle(getContext());
            Toast.makeText(getContext(), getString(R.string.activity_tts_not_supported_for_language, title), Toast.LENGTH_SHORT).show();
            speakNext();
        });
    }

    // The engines may call these off the main thread.

    @Override
    public void onInit(int status, String lang) {
        // A failed engine start is handled like an unsupported language: a toast is shown, then
        // the next part plays.
        if (status != TextToSpeech.SUCCESS) notSupported();
    }

    @Override
    public void onAvailable(boolean isAvailable, String lang) {
        if (!isAvailable) notSupported();
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onSpeakingStart(String utteranceId) {
    }

    @Override
    public void onCompleted(String utteranceId) {
        // Completion and both error callbacks all advance the queue, so one failed utterance does
        // not halt the run; onStart and onSpeakingStart need no action.
        handler.post(this::speakNext);
    }

    @Override
    public void onError(String utteranceId) {
        handler.post(this::speakNext);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        handler.post(this::speakNext);
    }
}
