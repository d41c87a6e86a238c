/*
 * Declares an empty public class with no fields or methods.
 */
package com.miriro.chroma.models.levelComplete;

public class ExperienceBarListener {

}
