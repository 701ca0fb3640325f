/*
 * Builds a training home page with three cards, flashcards, listening and quiz, each shown only
 * when its page is available. A card tap opens a bottom sheet of sets from createModalBottomSheet.
 * The chosen item id picks a random, favorite, bookmark or history set, or the new-set flow. The
 * matching open method then shows ManagerV2 as a dialog, with componentBox observing its
 * lifecycle. ManagerV2 gets mode 1 for an existing set and 2 for a new one, plus the training type
 * that each card passes: 1 flashcard, 2 quiz, 3 listening.
 */
package com.bravolor.mainmodel.screen.training

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import com.bravolor.mainmodel.components.ModalBottomSheet
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.FragmentConnection
import com.bravolor.model.R
import com.bravolor.model.databinding.PageTrainingV2Binding

class PageTrainingKt : FragmentConnection() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the page has no
     * view.
     */
    var binding: PageTrainingV2Binding? = null

    fun newInstance() = PageTrainingKt()

    override fun getFragmentId(): Int {
        return Configuration.TRAINING_HOME_PAGE_ID
    }

    override fun getTitle(): String {
        return getString(R.string.nav_training_title)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.training_options_menu, menu)
        super.onCreateMenu(menu, menuInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFragmentCreated()) return
        setFragmentCreated(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PageTrainingV2Binding.inflate(inflater, container, false)
        binding?.flashcardView?.setOnClickListener {
            openFlashcard()
        }
        binding?.listeningView?.setOnClickListener {
            openListening()
        }
        binding?.quizView?.setOnClickListener {
            openQuiz()
        }
        // Each card's visibility follows getPageAvailability, and the listening card also depends
        // on speech support below.
        binding?.flashcardView?.visibility = if (Configuration.getPageAvailability(context, Configuration.TRAINING_PAGE_ID)) View.VISIBLE
        else View.GONE
        // Listening needs text-to-speech for at least one supported language
        if (Configuration.getPageAvailability(context, Configuration.LISTENING_PAGE_ID)) {
            // Hidden when the first language has no TTS and the dictionary either has one language
            // or lacks TTS for the second too. For example, two languages with TTS only for the
            // second keep the card visible.
            if (!Configuration.isTtsSupportFirstLang(context)
                && (!Configuration.isTwoLanguageSupport(context)
                        || (!Configuration.isTtsSupportFirstLang(context) && !Configuration.isTtsSupportSecondLang(context)))) {
                binding?.listeningView?.visibility = View.GONE
            }
        }
        else binding?.listeningView?.visibility = View.GONE
        binding?.quizView?.visibility = if (Configuration.getPageAvailability(context, Configuration.QUIZ_PAGE_ID)) View.VISIBLE
        else View.GONE
        return binding?.root
    }

    /** The binding goes with the view, so a page kept without its view holds no views. */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun openFlashcard() {
        // Sheet ids map to 1 random, 2 favorite, 3 bookmark and 4 history, while 5 starts a new
        // flashcard set (type 1).
        createModalBottomSheet(getString(R.string.select_set)).apply {
            setListener(object : ModalBottomSheet.OnClickListener {
                override fun onClick(index: Int) {
                    when (index) {
                        1 -> openFlashcardPlayer(Set.RandomSet())
                        2 -> openFlashcardPlayer(Set.FavoriteSet())
                        3 -> openFlashcardPlayer(Set.BookmarkSet())
                        4 -> openFlashcardPlayer(Set.HistorySet())
                        5 -> openNewSet(1)
                    }
                }
            })
        }.show(parentFragmentManager, "ModalBottomSheet")
    }

    private fun openQuiz() {
        // Same ids as the flashcard sheet, while 5 starts a new quiz set (type 2).
        createModalBottomSheet(getString(R.string.select_set)).apply {
            setListener(object : ModalBottomSheet.OnClickListener {
                override fun onClick(index: Int) {
                    when (index) {
                        1 -> openQuizPlayer(Set.RandomSet())
                        2 -> openQuizPlayer(Set.FavoriteSet())
                        3 -> openQuizPlayer(Set.BookmarkSet())
                        4 -> openQuizPlayer(Set.HistorySet())
                        5 -> openNewSet(2)
                    }
                }
            })
        }.show(parentFragmentManager, "ModalBottomSheet")
    }

    private fun openListening() {
        // Same ids again, while 5 starts a new listening set (type 3).
        createModalBottomSheet(getString(R.string.select_set)).apply {
            setListener(object : ModalBottomSheet.OnClickListener {
                override fun onClick(index: Int) {
                    when (index) {
                        1 -> openListeningPlayer(Set.RandomSet())
                        2 -> openListeningPlayer(Set.FavoriteSet())
                        3 -> openListeningPlayer(Set.BookmarkSet())
                        4 -> openListeningPlayer(Set.HistorySet())
                        5 -> openNewSet(3)
                    }
                }
            })
        }.show(parentFragmentManager, "ModalBottomSheet")
    }

    /**
     * Random is always offered. Favorite, bookmark and history each appear only when their page
     * visibility flag is on; "new set" (id 5) comes last. Ids 1–5 are matched in the three open
     * click handlers, so they must change together.
     */
    private fun createModalBottomSheet(title: String): ModalBottomSheet {
        val items = mutableListOf<ModalBottomSheet.Item>()
        // Items are added in id order and hidden ones are skipped, so with favorites hidden the
        // sheet holds ids 1, 3, 4 and 5.
        ModalBottomSheet.Item().apply {
            id = 1
            titleResId = R.string.flashcard_set_random
            iconResId = R.drawable.ic_dice_24dp
            items.add(this)
        }
        if (Configuration.getPageVisibility(requireContext(), Configuration.FAVORITE_PAGE_ID)) {
            ModalBottomSheet.Item().apply {
                id = 2
                titleResId = R.string.flashcard_set_favorite
                iconResId = R.drawable.ic_heart_outline_24dp
                items.add(this)
            }
        }
        if (Configuration.getPageVisibility(requireContext(), Configuration.BOOKMARK_PAGE_ID)) {
            ModalBottomSheet.Item().apply {
                id = 3
                titleResId = R.string.flashcard_set_bookmark
                iconResId = R.drawable.ic_bookmark_outline_24dp
                items.add(this)
            }
        }
        if (Configuration.getPageVisibility(requireContext(), Configuration.HISTORY_PAGE_ID)) {
            ModalBottomSheet.Item().apply {
                id = 4
                titleResId = R.string.flashcard_set_history
                iconResId = R.drawable.ic_history_24dp
                items.add(this)
            }
        }
        ModalBottomSheet.Item().apply {
            id = 5
            titleResId = R.string.training_new_set
            iconResId = R.drawable.ic_lead_pencil_24dp
            items.add(this)
        }
        return ModalBottomSheet(title, null, items.toList())
    }

    private fun openListeningPlayer(set: Set) {
        try {
            // Mode 1 with type 3 and the chosen set. An exception while creating or showing the
            // dialog is caught and nothing opens.
            val manager = ManagerV2.newInstance(1, 3, set)
            manager.lifecycle.addObserver(componentBox)
            manager.show(parentFragmentManager, "set_manager")
        } catch (e: Exception) {
        }
    }

    private fun openQuizPlayer(set: Set) {
        try {
            // Mode 1 with quiz type 2 and the chosen set.
            val manager = ManagerV2.newInstance(1, 2, set)
            manager.lifecycle.addObserver(componentBox)
            manager.show(parentFragmentManager, "set_manager")
        } catch (e: Exception) {
        }
    }

    private fun openFlashcardPlayer(set: Set) {
        try {
            // Mode 1 with flashcard type 1 and the chosen set.
            val manager = ManagerV2.newInstance(1, 1, set)
            manager.lifecycle.addObserver(componentBox)
            manager.show(parentFragmentManager, "set_manager")
        } catch (e: Exception) {
        }
    }

    /** The sheet's "new set" item: the set manager in mode 2, where the user makes the set. */
    private fun openNewSet(player: Int) {
        try {
            // No set is passed here, and the player type alone tells the manager which training
            // the new set is for.
            val manager = ManagerV2.newInstance(2, player)
            manager.lifecycle.addObserver(componentBox)
            manager.show(parentFragmentManager, "set_manager")
        } catch (e: Exception) {
        }
    }
}
