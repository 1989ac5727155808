/*
 * Declares Mp as an empty class with no properties or methods.
 */
package com.renronia.app.aideprofessionals.features.authentication

class Mp
