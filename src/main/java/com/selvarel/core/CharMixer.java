/*
 * Updates slot (cursor+3)%4 in both arrays: the block gets (32718·block[cursor%4] +
 * ring[(cursor+2)%4]) mod 65535, and the ring gets the quotient computed from the old block value,
 * read before that slot is overwritten.
 */
package com.selvarel.core;

public final class CharMixer {
  public static void mixBlock(char[] block, char[] ring, int cursor) {
    int index = cursor % 4;
    int rightIndex = (cursor + 2) % 4;
    char left = (char) (((32718 * block[index]) + ring[rightIndex]) % 65535);
    int rightPosition = (cursor + 3) % 4;
    ring[rightPosition] =
        (char) (((32718 * block[rightPosition]) + ring[rightIndex]) / 65535);
    block[rightPosition] = left;
  }
}
