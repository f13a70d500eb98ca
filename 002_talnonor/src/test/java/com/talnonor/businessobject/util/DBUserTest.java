package com.talnonor.businessobject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DBUserTest {

  @Test
  public void decryptGivesBackEncryptedText() {
    // ',' to '~' (83 characters), rotated so each one lands on every kind of position (perfect
    // square, odd, even), in an odd and an even length. (Space to '+' are not in the range: the
    // decrypt thresholds do not give them back at every position.)
    StringBuffer all = new StringBuffer();
    for (char c = ','; c <= '~'; c++) all.append(c);
    for (int shift = 0; shift < all.length(); shift++) {
      String text = all.substring(shift) + all.substring(0, shift);
      // With 83 characters, the lengths are 82 and 83, one even and one odd.
      for (int length = text.length() - 1; length <= text.length(); length++) {
        String plain = text.substring(0, length);
        String encrypted = DBUser.encrypt(plain);
        // Encryption keeps the length and yields only characters from above space up to '~'.
        assertEquals(plain.length(), encrypted.length());
        for (int i = 0; i < encrypted.length(); i++) {
          assertTrue(encrypted, encrypted.charAt(i) > ' ' && encrypted.charAt(i) <= '~');
        }
        assertEquals(plain, DBUser.decrypt(encrypted));
      }
    }
  }

  @Test
  public void encryptedFormStaysTheSame() {
    // Encrypted passwords are kept in settings, so the scheme must not change: pairs swapped,
    // then each character shifted by its position, wrapping past '~'.
    assertEquals("8866C", DBUser.encrypt("tiger"));
    assertEquals("<%", DBUser.encrypt("am"));
  }
}
