package com.renronia.app.aideprofessionals.features.consultation.chat_v2

/**
 * Leaves the finished chat for the next screen; [StartActivityRunnable] starts it from the screen
 * that [dialogListener] belongs to.
 */
class CompleteChatNavigator(val dialogListener: CompleteChatDialogListener)
