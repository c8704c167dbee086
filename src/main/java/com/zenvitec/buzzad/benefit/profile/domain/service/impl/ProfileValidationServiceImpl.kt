/*
 * Finds an enum constant by exact name, or null when none matches.
 */
package com.zenvitec.buzzad.benefit.profile.domain.service.impl

internal inline fun <reified T : Enum<*>> enumValueOrNull(name: String): T? =
    T::class.java.enumConstants?.firstOrNull { it.name == name }
