@file:JvmName("LanguageNames")

package app.main

import fensator.library.application.FensaTorApplication

/** The analytics code (1 to 12) of a language name, as ResourceMappers reads it. */
fun FensaTorApplication.languageFromName(name: String?): Int = ResourceMappers.languageFromName(this, name)
