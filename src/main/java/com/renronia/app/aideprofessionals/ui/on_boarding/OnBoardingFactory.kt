/*
 * Builds the fixed list of onboarding pages by pairing each of five drawables with the entry at
 * the same index in the thank_you_texts string array.
 */
package com.renronia.app.aideprofessionals.ui.on_boarding

import android.content.Context
import com.renronia.app.aideprofessionals.R

class OnBoardingFactory {

    companion object {

        fun generateThankYouPages(context: Context): List<OnBoardPage> {

            val pages = mutableListOf<OnBoardPage>()

            // The array must hold at least five entries; with fewer, indexing the missing position
            // throws.
            val thankYouTexts = context.resources.getStringArray(R.array.thank_you_texts)

            pages.add(OnBoardPage(R.drawable.on_board_1, thankYouTexts[0]))
            pages.add(OnBoardPage(R.drawable.on_board_2, thankYouTexts[1]))
            pages.add(OnBoardPage(R.drawable.on_board_3, thankYouTexts[2]))
            pages.add(OnBoardPage(R.drawable.on_board_4, thankYouTexts[3]))
            pages.add(OnBoardPage(R.drawable.on_board_5, thankYouTexts[4]))

            return pages
        }
    }
}
