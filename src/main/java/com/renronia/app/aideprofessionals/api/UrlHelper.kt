/*
 * Builds relative request paths for the Retrofit methods taking @Url, joining a fixed prefix, an
 * optional "daily/" segment, an id and a page number with slashes.
 */
package com.renronia.app.aideprofessionals.api

class UrlHelper {
    companion object {
        /**
         * For example ("abc", 3, true) gives "requests/mp/daily/abc/3", and ("abc", 3) gives
         * "requests/mp/abc/3".
         */
        fun buildPullRequestUrl(professionId: String, page: Int, isDaily: Boolean = false): String {
            val urlBuilder = StringBuilder("requests/mp/")

            if (isDaily) {
                urlBuilder.append("daily/")
            }

            urlBuilder.append(professionId)
            urlBuilder.append("/")
            urlBuilder.append(page)

            return urlBuilder.toString()
        }

        fun buildPullApptUrl(page: Int, isDaily: Boolean = false): String {
            val urlBuilder = StringBuilder("appointments/")

            if (isDaily) {
                urlBuilder.append("daily/")
            }

            urlBuilder.append(page)

            return urlBuilder.toString()
        }

        /**
         * No daily variant here: ("abc", 1) gives "follow-up/abc/1".
         */
        fun buildPullFollowUrl(professionId: String, page: Int): String {
            val urlBuilder = StringBuilder("follow-up/")

            urlBuilder.append(professionId)
            urlBuilder.append("/")
            urlBuilder.append(page)

            return urlBuilder.toString()
        }
    }
}
