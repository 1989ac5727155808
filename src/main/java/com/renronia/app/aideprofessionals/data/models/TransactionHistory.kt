/*
 * Declares a class with no properties or members.
 */
package com.renronia.app.aideprofessionals.data.models

class TransactionHistory
