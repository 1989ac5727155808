package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

/**
 * These keys are private to this file, so they do not clash with the same names elsewhere.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
