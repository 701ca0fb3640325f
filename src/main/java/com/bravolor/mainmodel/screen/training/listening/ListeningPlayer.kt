/*
 * Runs a listening session over parallel lists, one ListeningItem and one QuestionItem per word id
 * at the same index, with currentIndex walking through them until it passes the end and the result
 * appears. onQuestionAnswered records an answer and moves on or shows the next button; listen
 * speaks a word, and the SpeechEngine reports back through the SpeechProcessListener methods,
 * which are posted to the main looper and forwarded to the card shown. Items, results and index go
 * into saved state, so a restore continues the same session without a new query. Pending auto-next
 * steps and speech are cleared in onDestroy.
 */
package com.bravolor.mainmodel.screen.training.listening

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.mainmodel.helper.training.QuestionItem
import com.bravolor.mainmodel.helper.training.QuizResult
import com.bravolor.mainmodel.helper.training.listening.ListeningCard
import com.bravolor.mainmodel.helper.training.listening.ListeningCard1
import com.bravolor.mainmodel.helper.training.listening.ListeningItem
import com.bravolor.mainmodel.screen.training.Set
import com.bravolor.mainmodel.tts.SpeechEngine
import com.bravolor.mainmodel.tts.SpeechProcessListener
import com.bravolor.model.R

/**
 * The listening player that ManagerV2 opens for player 3: one ListeningCard1 per word of the set,
 * whose word it speaks; the picks are counted and the end shows a QuizResult. Speech start and end
 * reach the current card through ListeningCard while the word itself (not a picked spelling) is
 * spoken.
 */
class ListeningPlayer : FragmentConnection(), SpeechProcessListener {
    private lateinit var set: Set
    private var items = ArrayList<ListeningItem>()
    /**
     * One per item at the same index, holding whether and how that word was answered.
     */
    private var results = ArrayList<QuestionItem>()
    /**
     * Reaches items.size once every word has had its turn, which openCard turns into the result.
     */
    private var currentIndex = 0
    private var speechEngine: SpeechEngine? = null
    /**
     * Set by each listen call; it gates only the start callback, never completion.
     */
    private var animateSpeech = false
    /**
     * Main-looper handler: speech callbacks and the auto-next delay run through it, and onDestroy
     * clears both.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var progressCount: TextView? = null
    private var positiveCount: TextView? = null
    private var negativeCount: TextView? = null
    private var nextButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The set argument is required; without it this throws.
        set = requireArguments().getParcelable("set")!!
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current_index")
            // A restore reuses the saved lists, so answers already given keep their marks.
            items = savedInstanceState.getParcelableArrayList("items")!!
            results = savedInstanceState.getParcelableArrayList("results")!!
        } else {
            // A fresh start makes one item and one result per id, in the order the set returns
            // them.
            for (id in set.getItemsId(DatabaseHelper.newInstance(context, null))) {
                items.add(ListeningItem(id))
                results.add(QuestionItem(id))
            }
        }
        super.onCreate(savedInstanceState)
        // Without TTS support speechEngine stays null and listen does nothing.
        if (Configuration.isTtsSupport(context)) {
            speechEngine = SpeechEngine.getInstance(
                Configuration.getFirstLanguageLocale(context), Configuration.getSecondLanguageLocale(context), this
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.listening_player, container, false)
        view.findViewById<TextView>(R.id.set_title).text = set.title
        progressCount = view.findViewById(R.id.progress_count)
        positiveCount = view.findViewById(R.id.positive_count)
        negativeCount = view.findViewById(R.id.negative_count)
        nextButton = view.findViewById(R.id.next_button)
        nextButton?.setOnClickListener { goToNext() }
        view.findViewById<View>(R.id.close_button).setOnClickListener { dismiss() }
        // Each new view sets this player as the engine's listener again.
        speechEngine?.setProcessListener(this)

        // On restore the child fragment manager brings the card or the result back by itself.
        if (savedInstanceState == null) openCard()
        updateProgress()
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_index", currentIndex)
        outState.putParcelableArrayList("items", items)
        outState.putParcelableArrayList("results", results)
    }

    /** The card of the current word, or the result once every word has had its turn. */
    private fun openCard() {
        // currentIndex equal to items.size shows the result with every result and that count; for
        // an empty set this happens at once.
        val fragment = if (currentIndex < items.size) ListeningCard1.newInstance(items[currentIndex])
        else QuizResult.newInstance(results, currentIndex, true)
        // Card and result share one tag, which currentCard looks up.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left)
            .replace(R.id.frame_layout, fragment, "listening_card").commit()
    }

    private fun goToNext() {
        currentIndex++
        nextButton?.visibility = View.GONE
        openCard()
        updateProgress()
    }

    fun onQuestionAnswered(correct: Boolean) {
        // getOrNull ignores an answer arriving once the index is past the last word.
        results.getOrNull(currentIndex)?.apply {
            isAnswered = true
            isCorrectAnswered = correct
        }
        updateProgress()
        if (set.variableBundle.getBoolean("auto_next_question", false)) {
            // One second later; isAdded skips the step if the player has been removed in the
            // meantime.
            handler.postDelayed({ if (isAdded) goToNext() }, 1000)
        } else {
            nextButton?.visibility = View.VISIBLE
        }
    }

    private fun updateProgress() {
        // minOf keeps the counter at the total on the result: 5 words at index 5 read 5/5, not
        // 6/5.
        progressCount?.text = "${minOf(currentIndex + 1, items.size)}/${items.size}"
        // Only answered questions count, so unanswered ones add to neither total.
        positiveCount?.text = results.count { it.isAnswered && it.isCorrectAnswered }.toString()
        negativeCount?.text = results.count { it.isAnswered && !it.isCorrectAnswered }.toString()
    }

    /** Speaks [word] in the first (lang 0) or second language; [animate] lets the card's wave follow it. */
    fun listen(word: String, lang: Int, animate: Boolean) {
        val engine = speechEngine ?: return
        animateSpeech = animate
        // Speech in progress is cut off first, even when the new word is blank and nothing else is
        // spoken.
        if (engine.isSpeaking) engine.stop()
        if (word.isNotBlank()) {
            // lang 0 speaks the first language; any other value speaks the second.
            engine.speak(if (lang == 0) SpeechEngine.Lang.FIRST_LANG else SpeechEngine.Lang.SECOND_LANG, word, requireActivity())
        }
    }

    /**
     * Null when the fragment under the tag isn't a ListeningCard, or when none is there.
     */
    private fun currentCard() = childFragmentManager.findFragmentByTag("listening_card") as? ListeningCard

    override fun onSpeakingStart(utteranceId: String?) {
        // Start reaches the card only when the last listen call asked for animation.
        handler.post { if (animateSpeech) currentCard()?.onSpeakingStart() }
    }

    override fun onCompleted(utteranceId: String?) {
        // Completion is forwarded whatever animateSpeech is.
        handler.post { currentCard()?.onSpeakingCompleted() }
    }

    /**
     * Both error forms count as completion for the card.
     */
    override fun onError(utteranceId: String?) = onCompleted(utteranceId)

    override fun onError(utteranceId: String?, errorCode: Int) = onCompleted(utteranceId)

    override fun onInit(status: Int, lang: String?) {}

    override fun onAvailable(isAvailable: Boolean, lang: String?) {}

    override fun onStart(utteranceId: String?) {}

    private fun dismiss() {
        componentBox.dismissFrameLayoutDialog(this)
    }

    override fun onBackPressed(): Boolean {
        dismiss()
        return false
    }

    override fun onDestroy() {
        // Drops any pending auto-next step and stops speech before the fragment goes.
        handler.removeCallbacksAndMessages(null)
        speechEngine?.stop()
        super.onDestroy()
    }

    override fun getFragmentId(): Int = 0

    companion object {
        fun newInstance(set: Set) = ListeningPlayer().apply {
            arguments = Bundle().apply { putParcelable("set", set) }
        }
    }
}
