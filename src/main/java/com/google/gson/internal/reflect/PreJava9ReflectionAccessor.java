package com.google.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection accessor for JDK versions prior to Java 9.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  /**
   * Sets the accessible flag directly, which is enough on runtimes before Java 9.
   */
  @Override public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
