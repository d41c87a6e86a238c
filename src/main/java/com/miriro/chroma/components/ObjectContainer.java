/*
 * Empty class with no fields or methods.
 */
package com.miriro.chroma.components;

public class ObjectContainer {
}
