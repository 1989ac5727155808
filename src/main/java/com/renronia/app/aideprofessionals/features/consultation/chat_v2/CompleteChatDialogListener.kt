package com.renronia.app.aideprofessionals.features.consultation.chat_v2

/**
 * The "Mark as Done" dialog's answer, handed to the consumers that report how completing the chat
 * went; they reach the screen through [clickListener].
 */
class CompleteChatDialogListener(val clickListener: MarkAsDoneClickListener)
