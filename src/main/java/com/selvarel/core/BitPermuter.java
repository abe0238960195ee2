/*
 * Reorders chars by mask bit: a char goes to the next front slot (0–3) when its bit is set and a
 * front slot is free, or once the back slots from 4 are full; otherwise it goes to the next back
 * slot, keeping input order within each group.
 */
package com.selvarel.core;

public final class BitPermuter {
  public static char[] permute(long mask, char[] input) {
    char[] output = new char[input.length];
    int left = 0;
    int right = 4;
    for (int index = 0; index < input.length; index++) {
      if (((mask >>> index) & 1) == 1 && left < 4 || right >= input.length) {
        output[left] = input[index];
        left++;
      } else {
        output[right] = input[index];
        right++;
      }
    }
    return output;
  }
}
