package com.zenvovo.imda.sdk.utils.secure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prevents access to the String that is stored in memory, and allows
 * for the secure cleanup to prevent anyone from accessing it in the future
 *
 */
public final class SecureString implements CharSequence, Parcelable {

  /**
   * Android unmarshals Parcelables through a public static field named exactly CREATOR, so this
   * name must not change.
   */
  public static final Parcelable.Creator CREATOR =
      new SecureStringCreator();

  private char[] chars;
  private CharArrayReference cleaner;

  public SecureString(){
    allocate(0);
  }

  /**
   * The array must be assigned before the reference is built, because CharArrayReference reads
   * this array through getChars().
   */
  private void allocate(int size) {
    chars = new char[size];
    cleaner = new CharArrayReference(this);
  }

  /**
   * Returns the value as a String.
   * This call breaks the security provided by SecureString and should be used carefully.
   *
   * @return new String object
   */
  public String asString() {
    return new String(chars);
  }

  public char charAt(int index) {
    // An out-of-range index throws IllegalArgumentException, not IndexOutOfBoundsException.
    if (index < 0 || index >= chars.length) {
      throw new IllegalArgumentException();
    }
    return chars[index];
  }

  /**
   * Compares SecureString objects for equality.
   * WARNING: This does a character-by-character comparison of the contents,
   * so use with caution as it could break the security provided by SecureString
   */
  public boolean equals(Object obj) {
    // Only exact SecureString instances can compare equal; other CharSequences never do.
    if (obj == null || SecureString.class != obj.getClass()) {
      return false;
    }

    SecureString o = (SecureString)obj;

    if (chars.length != o.chars.length) {
      // Always check length, otherwise comparison will be incomplete
      return false;
    }

    for (int i = 0; i < chars.length; i++) {
      if (chars[i] != o.chars[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Wipes the chars stored in the object when it is finalized.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (cleaner != null) {
      cleaner.wipe();
    }
  }

  /**
   * Hashcode for SecureString, computed over the contained character array.
   */
  public int hashCode() {
    int hash = 1;
    for (char c : chars) {
      // This equals hash = 18 * hash + c, overflowing silently. For "AB": 18 + 65 = 83, then 83 *
      // 18 + 66 = 1560.
      hash += (17 * hash) + (int)c;
    }
    return hash;
  }

  /**
   * Returns number of characters in the string.
   */
  public int length() {
    return chars.length;
  }

  /**
   * Returns a substring from the SecureString, specified by start & end
   * indices that are supplied (start inclusive, end exclusive).
   */
  public CharSequence subSequence(int start, int end) {
    // The end is exclusive, so "abcd" with (1, 3) gives "bc", and (0, length()) the whole
    // sequence. start == end gives an empty result.
    if (start < 0 || end > chars.length || start > end) {
      throw new IllegalArgumentException();
    }
    char[] sub = new char[end - start];
    int offset = 0;
    for (int i = start; i < end; i++) {
      sub[offset++] = chars[i];
    }
    SecureString returnValue = new SecureString(sub);
    // The constructor copies sub, so the temporary array is wiped before returning.
    SecureArrays.wipe(sub);
    return returnValue;
  }

  @Override
  public String toString() {
    // A fixed mask keeps logging and string concatenation from exposing the characters.
    return "*SecureString*";
  }

  /**
   * Constructor with char[] values.
   * Do NOT construct with a String to prevent unsecured access.
   *
   * @param value characters to copy.  This input char[] will NOT be wiped
   * after copying
   */
  public SecureString(char[] value){
    allocate(value.length);
    for (int i = 0; i < value.length; i++) {
      chars[i] = value[i];
    }
  }

  /**
   * Constructor with CharSequence; a null sequence gives an empty SecureString.
   *
   * @param charSequence characters to copy
   */
  public SecureString(CharSequence charSequence) {
    if (charSequence == null) {
      allocate(0);
      return;
    }
    allocate(charSequence.length());
    for (int i = 0; i < charSequence.length(); i++) {
      chars[i] = charSequence.charAt(i);
    }
  }

  char[] getChars() {
    return chars;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // The reading constructor sizes its array from this count before readCharArray fills it, so
    // these two writes must stay in this order.
    dest.writeInt(chars.length);
    dest.writeCharArray(chars);
  }

  SecureString(Parcel in, SecureStringCreator secureStringCreator) {
    allocate(in.readInt());
    in.readCharArray(chars);
  }
}
