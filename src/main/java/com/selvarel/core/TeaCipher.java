package com.selvarel.core;

/** Reverses sixteen TEA-style rounds on a block of two 16-bit halves. */
public final class TeaCipher {
  /**
   * Works on 16-bit chars, so every addition and subtraction wraps modulo 65536.
   */
  public static void decryptBlock(char[] block, char k0, char k1, char k2, char k3) {
    char sum = 0xE370;
    for (int round = 0; round < 16; round++) {
      // Java precedence makes the additions bind before the xors, giving (b0+sum) ^ ((b0<<4)+k2) ^
      // ((b0>>>5)+k3).
      block[1] -= block[0] + sum ^ (block[0] << 4) + k2 ^ (block[0] >>> 5) + k3;
      block[0] -= block[1] + sum ^ (block[1] << 4) + k0 ^ (block[1] >>> 5) + k1;
      // Sum steps down each round; 40503 wraps modulo 65536 when stored in the char.
      sum -= 40503;
    }
  }
}
