/*
 * Holds two sequences but acts as a CharSequence of the first alone. Length, charAt, subSequence
 * and toString all delegate to it, and the second is reachable only through getSecond. With a null
 * first, length is 0, charAt returns 0 and subSequence returns null.
 */
package com.seldezo.ui;

class SplitCharSequence implements CharSequence {	
    public SplitCharSequence(CharSequence first, CharSequence second) {
	    this.first = first;
	    this.second = second;
	}
    
    public CharSequence getSecond() {
	  return this.second;
	}

	public CharSequence getFirst() {
	  return this.first;
	}
	
	private CharSequence first;
	private CharSequence second;

	@Override
	  public char charAt(int index) {
	    if (this.first != null) {
	      return this.first.charAt(index);
	    }
	    return 0;
	  }

	@Override
	public int length() {
	  if (this.first != null) {
	    return this.first.length();
	  }
	  return 0;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
	  if (this.first != null) {
	    return this.first.subSequence(start, end);
	  }
	  return null;
	}

	@Override
	public String toString() {
	  if (this.first != null) {
	    return this.first.toString();
	  }
	  // With a null first, this returns Object's default identity text.
	  return super.toString();
	}
	}
