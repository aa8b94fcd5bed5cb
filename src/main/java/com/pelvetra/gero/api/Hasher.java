/*
 * Returns the lowercase hex digest of a string for code 1 (SHA-512), 2 (SHA-256) or 3 (SHA-1),
 * converting the digest bytes with ApiClient.toHex.
 */
package com.pelvetra.gero.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hasher {

  /**
   * The switch below uses the literals 1, 2 and 3, which equal these fields, and any other code
   * returns the input as it is.
   */
  private static int SHA512 = 0x01;
  private static int SHA256 = 0x02;
  private static int SHA1 = 0x03;
  private static int ALGORITHM_4 = 0x04; // not implemented

  public static String hash(int algorithm, String input) {

    MessageDigest digest;
    byte[] hash;
    // Unknown algorithms and digest failures return the input unchanged
    String hashStr = input;

    switch (algorithm) {
      case 1:
        try {
          digest = MessageDigest.getInstance("SHA-512");
          // getBytes uses the platform default charset, so for non-ASCII input the digest depends
          // on it; the hex result is 128 characters here, 64 for SHA-256 and 40 for SHA-1.
          digest.update(input.getBytes());
          hash = digest.digest();
          hashStr = ApiClient.toHex(hash);
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }
        break;

      case 2:
        try {
          digest = MessageDigest.getInstance("SHA-256");
          digest.update(input.getBytes());
          hash = digest.digest();
          hashStr = ApiClient.toHex(hash);
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }
        break;

      case 3:
        try {
          digest = MessageDigest.getInstance("SHA-1");
          digest.update(input.getBytes());
          hash = digest.digest();
          hashStr = ApiClient.toHex(hash);
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }
        break;
    }
    return hashStr;
  }
}
