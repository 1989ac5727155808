/*
 * Declares two file-private string keys for fragment Bundle arguments.
 */
package com.renronia.app.aideprofessionals.features.consultation

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
