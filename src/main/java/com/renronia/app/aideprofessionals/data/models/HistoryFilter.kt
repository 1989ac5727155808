package com.renronia.app.aideprofessionals.data.models

/**
 * Pairs a fixed filter name with a selection flag that can be toggled in place.
 */
class HistoryFilter(val filterName: String, var isSelected: Boolean)
