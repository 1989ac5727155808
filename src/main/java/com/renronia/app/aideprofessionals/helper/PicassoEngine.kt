package com.renronia.app.aideprofessionals.helper

import com.zhihu.matisse.engine.ImageEngine

/**
 * The image engine the chat screens give the photo picker for its thumbnails.
 */
class PicassoEngine : ImageEngine
