package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.zhihu.matisse.filter.Filter

/**
 * The picker's limit for GIFs: at least [minWidth] x [minHeight] pixels and at most [maxSize]
 * bytes.
 */
class GifSizeFilter(
    val minWidth: Int,
    val minHeight: Int,
    val maxSize: Int
) : Filter()
