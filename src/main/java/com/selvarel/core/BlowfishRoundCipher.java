/*
 * Applies a Feistel cipher to two int halves for a caller-chosen number of rounds, using the
 * caller's S-boxes, and writes the swapped halves into output. Decryption reverses the schedule in
 * place around the rounds and reverses it back afterwards; whichever two entries end the schedule
 * at that point whiten the halves after the last round.
 */
package com.selvarel.core;

/** Encrypts or decrypts a single block over the given number of rounds using a precomputed schedule. */
public final class BlowfishRoundCipher {

  public static void processBlock(
      int leftHalf,
      int rightHalf,
      boolean encrypt,
      int rounds,
      int[] schedule,
      int[][] sBoxes,
      int[] output) {
    if (!encrypt) {
      reverseKey(schedule);
    }

    for (int round = 0; round < rounds; round++) {
      int roundLeft = leftHalf ^ schedule[round];
      leftHalf =
          rightHalf
              ^ (((sBoxes[0][roundLeft >>> 24] + sBoxes[1][(roundLeft >>> 16) & 0xFF])
                      ^ sBoxes[2][(roundLeft >>> 8) & 0xFF])
                  + sBoxes[3][roundLeft & 0xFF]);
      // The keyed left input moves to the right half, so each round swaps the halves.
      rightHalf = roundLeft;
    }

    leftHalf ^= schedule[schedule.length - 2];
    rightHalf ^= schedule[schedule.length - 1];

    if (!encrypt) {
      reverseKey(schedule);
    }

    output[0] = rightHalf;
    output[1] = leftHalf;
  }

  private static void reverseKey(int[] schedule) {
    for (int index = 0; index < schedule.length / 2; index++) {
      int temporary = schedule[index];
      schedule[index] = schedule[schedule.length - index - 1];
      schedule[schedule.length - index - 1] = temporary;
    }
  }
}
