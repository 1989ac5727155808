/*
 * Wraps one non-null package_name string in its own object.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class PackageName (
     val package_name : String
    )
