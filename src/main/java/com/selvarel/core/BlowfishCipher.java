/*
 * Runs a sixteen-round Feistel cipher on four 16-bit chars packed into two ints, then writes the
 * result back into the block and also returns it. Decryption reverses the schedule in place for
 * the call and reverses it again afterwards, so the caller's schedule ends unchanged.
 */
package com.selvarel.core;

/** Encrypts or decrypts a single block using a sixteen-round precomputed schedule. */
public final class BlowfishCipher {

  public static int[] processBlock(char[] block, int[] schedule, boolean encrypt) {
    // Each char is unsigned, so shifting one left by 16 and adding the next packs a pair into one
    // 32-bit half.
    int left = (block[0] << 16) + block[1];
    int right = (block[2] << 16) + block[3];

    if (!encrypt) {
      // With the schedule reversed, the same loop and whitening steps undo encryption.
      reverseKey(schedule);
    }

    for (int index = 0; index < 16; index++) {
      int previous = left;
      left = right ^ roundFunction(left ^ schedule[index]);
      right = previous ^ schedule[index];
    }

    left ^= schedule[16];
    right ^= schedule[17];

    // The halves come out swapped, right first, both in the returned array and in the block.
    int[] output = new int[] {right, left};
    block[0] = (char) (right >>> 16);
    block[1] = (char) right;
    block[2] = (char) (left >>> 16);
    block[3] = (char) left;

    if (!encrypt) {
      reverseKey(schedule);
    }

    return output;
  }

  private static void reverseKey(int[] schedule) {
    for (int index = 0; index < schedule.length / 2; index++) {
      int temporary = schedule[index];
      schedule[index] = schedule[schedule.length - index - 1];
      schedule[schedule.length - index - 1] = temporary;
    }
  }

  private static int roundFunction(int value) {
    SBoxTable lookup = SBoxTable.INSTANCE;
    // Looks up one S-box per byte, high byte first, and combines them as (S0 + S1) xor S2, plus
    // S3; int addition wraps modulo 2^32.
    return ((lookup.sBoxes[0][value >>> 24] + lookup.sBoxes[1][(value >>> 16) & 0xFF])
            ^ lookup.sBoxes[2][(value >>> 8) & 0xFF])
        + lookup.sBoxes[3][value & 0xFF];
  }
}
