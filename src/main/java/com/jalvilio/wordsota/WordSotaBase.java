/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.jalvilio.wordsota;

public abstract class WordSotaBase {
}
