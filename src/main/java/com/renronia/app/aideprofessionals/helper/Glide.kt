/*
 * Registers the app's Glide module through the annotation, so Glide's annotation processor
 * generates the app-level image-loading API.
 */
package com.renronia.app.aideprofessionals.helper

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class Glide : AppGlideModule()
