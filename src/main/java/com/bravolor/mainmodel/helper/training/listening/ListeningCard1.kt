/*
 * Runs one listening quiz card. onCreate loads the target item, takes similar titles as wrong
 * choices and inserts the correct title at a random index. onCreateView fills up to five variant
 * buttons from that list, hides the unused ones and has the parent ListeningPlayer speak the word.
 * A click marks the item answered, colours the buttons, disables them and reports the result to
 * the parent. The speaking callbacks drive the wave animation only while the item is still
 * unanswered.
 */
package com.bravolor.mainmodel.helper.training.listening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.training.Questioncard
import com.bravolor.mainmodel.screen.training.listening.ListeningPlayer
import com.bravolor.model.databinding.ListeningCard1LayoutBinding
import java.util.Random
import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [ListeningCard1.newInstance] factory method to
 * create an instance of this fragment.
 */
class ListeningCard1 : Fragment(), ListeningCard {

    /**
     * Set in onCreateView and always accessed with ?., so any use before the view exists does
     * nothing.
     */
    var binding: ListeningCard1LayoutBinding? = null

    private var questionVariants: List<Questioncard.QuestionVariant>? = null

    var db: DatabaseHelper? = null
    var listeningItem: ListeningItem? = null
    var dictItem: DictItem? = null

    /**
     * Wrong-choice titles plus the correct title. Index i here is shown on button i+1 and is
     * reported by that button's click.
     */
    private var variants: MutableList<String>? = null
    /**
     * Index of the correct title in variants, which is also the index of its button.
     */
    private var correctAnswerIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        db = DatabaseHelper.newInstance(context, null)
        arguments?.let {
            // Reads the "item" key that newInstance writes.
            listeningItem = it.getParcelable("item")
        }

        Timber.v("onCreate")
        // Falls back to id -1 when no item was passed.
        this.dictItem = db?.getItem(listeningItem?.id ?: -1, false, false)

        // The mapped titles are cast to a mutable list because the correct title is inserted into
        // it below.
        this.variants = db?.findSimilarItems(this.dictItem?.id ?: 0)?.map {
            it.title
        } as MutableList<String>

        Timber.v("variant size: ${variants?.size}")

        val max = kotlin.math.min(variants?.size ?: 0, 4)
        Timber.v("Max: $max")

        // nextInt(max + 1) gives 0..max inclusive, so the insert index never exceeds the list
        // size. For example, 2 similar titles give an index of 0..2, and 6 give 0..4, which stays
        // within the five buttons.
        this.correctAnswerIndex = Random().nextInt(max + 1)

        if (Configuration.isRunningTest()){
            // Test runs pin the correct answer to the fourth button.
            this.correctAnswerIndex = 3
        }

        Timber.v("Correct answer index: ${this.correctAnswerIndex}")
        // The insert shifts later entries right. For example, ["a","b","c"] with index 1 becomes
        // ["a",title,"b","c"].
        this.variants?.add(this.correctAnswerIndex, this.dictItem?.title ?: "")

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Timber.v("onCreateView")

        binding = ListeningCard1LayoutBinding.inflate(inflater, container, false)

        // Initiate the data
        binding?.variant1?.text = this.dictItem?.title
        // Each button passes its zero-based index, which matches its position in variants.
        binding?.variant1?.setOnClickListener{
            onVariantClicked(0)
        }
        binding?.variant2?.setOnClickListener{
            onVariantClicked(1)
        }
        binding?.variant3?.setOnClickListener{
            onVariantClicked(2)
        }
        binding?.variant4?.setOnClickListener{
            onVariantClicked(3)
        }
        binding?.variant5?.setOnClickListener{
            onVariantClicked(4)
        }

        // getOrNull returns null past the end of the list, so surplus buttons are hidden. For
        // example, a list of 3 hides variant4 and variant5.
        this.variants?.let {
            it.getOrNull(0)?.let {
                binding?.variant1?.text = it
            } ?: run{
                binding?.variant1?.visibility = View.GONE
            }
            it.getOrNull(1)?.let {
                binding?.variant2?.text = it
            } ?: run{
                binding?.variant2?.visibility = View.GONE
            }
            it.getOrNull(2)?.let {
                binding?.variant3?.text = it
            } ?: run{
                binding?.variant3?.visibility = View.GONE
            }
            it.getOrNull(3)?.let {
                binding?.variant4?.text = it
            } ?: run{
                binding?.variant4?.visibility = View.GONE
            }
            it.getOrNull(4)?.let {
                binding?.variant5?.text = it
            } ?: run{
                binding?.variant5?.visibility = View.GONE
            }
        }

        // The wave and the tap label both stop the animation and then replay the target word with
        // animation.
        binding?.audioWave?.setOnClickListener {
            binding?.audioWave?.stop()
            textToSpeech(this.dictItem?.title, this.dictItem?.lang, true)
        }
        binding?.tapToPlayAgain?.setOnClickListener {
            binding?.audioWave?.stop()
            textToSpeech(this.dictItem?.title, this.dictItem?.lang, true)
        }

        textToSpeech(this.dictItem?.title, this.dictItem?.lang, true)

        return binding?.root
    }

    private fun onVariantClicked(i: Int){
        listeningItem?.isAnswered = true
        // Speaks the chosen title without animation.
        variants?.getOrNull(i)?.let {
            textToSpeech(it, dictItem?.lang, false)
        }
        // Only a wrong pick turns red. The correct button turns green in every case, so a right
        // pick shows only green.
        if(correctAnswerIndex != i){
            getVariantView(i)?.setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.holo_red_light, null))
        }

        getVariantView(correctAnswerIndex)?.setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.holo_green_light, null))

        // Fades from half to full opacity over 50 ms after a 50 ms delay. Reversing with two
        // repeats makes three passes, a brief flicker.
        val anim = AlphaAnimation(0.5f, 1.0f)
        anim.duration = 50L
        anim.startOffset =  50

        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = 2

        getVariantView(correctAnswerIndex)?.startAnimation(anim)
        // Disabling every button prevents a second answer.
        enabledAllVariant(false)

        // Reports true only when the clicked index equals correctAnswerIndex.
        parentFragment?.let {
            (it as ListeningPlayer).onQuestionAnswered(i == correctAnswerIndex)
        }
    }

    private fun getVariantView(index: Int): View?{
        // Indexes 0..4 map to the five buttons. Any other index yields null, so callers skip it.
        return when(index){
            0 -> binding?.variant1
            1 -> binding?.variant2
            2 -> binding?.variant3
            3 -> binding?.variant4
            4 -> binding?.variant5
            else -> null
        }
    }

    private fun enabledAllVariant(isEnable: Boolean){
        for (i in 0..4){
            getVariantView(i)?.isEnabled = isEnable
        }
    }

    /**
     * Replaces a null word with "" and a null lang with 0. Nothing is spoken when the parent is
     * not a ListeningPlayer.
     */
    private fun textToSpeech(word: String?, lang: Int?, animate: Boolean){
        (parentFragment as? ListeningPlayer)?.listen(word ?: "", lang ?: 0, animate)
    }

    override fun onSpeakingStart() {
        listeningItem?.let {
            // After an answer the wave stays still, even while the clicked choice is spoken.
            if(!it.isAnswered){
                binding?.audioWave?.play()
            }
        }

        Timber.v("tts: onSpeakingStart: ListeningCard: " + dictItem?.title)
    }

    override fun onSpeakingCompleted() {
        listeningItem?.let {
            if(!it.isAnswered){
                binding?.audioWave?.stop()
            }
        }
        Timber.v("tts: onSpeakingCompleted: " + dictItem?.title)
    }

    override fun onDestroy() {
        // Stops the wave before super.onDestroy, while the binding is still held.
        this.binding?.audioWave?.forceStop()
        super.onDestroy()
        Timber.v("Listening Card: onDestroy")
    }

    companion object {

        fun newInstance(listeningItem: ListeningItem) =
            ListeningCard1().apply {
                arguments = Bundle().apply {
                    // Stores the item under the key that onCreate reads back.
                    putParcelable("item", listeningItem)
                }
            }
    }
}
