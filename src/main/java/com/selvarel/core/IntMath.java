/*
 * Wraps int division, remainder and multiply-add in plain Java arithmetic; wrapIndex steps one
 * back modulo size, so index 0 with size 4 gives 3.
 */
package com.selvarel.core;

public final class IntMath {
  public static int divide(int numerator, int denominator) {
    return numerator / denominator;
  }

  public static int remainder(int dividend, int divisor) {
    return dividend % divisor;
  }

  public static int wrapIndex(int index, int size) {
    return (index + size - 1) % size;
  }

  public static int multiplyAdd(int firstTerm, int secondTerm, int factor) {
    return (factor * firstTerm) + secondTerm;
  }
}
