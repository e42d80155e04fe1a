package com.lorrorel.game.devil2_cave.logic;

public final class ValueTable {	
	private int offset;
	private int[] values = new int[10];
	
	/*
	Table of one value per digit 0-9, together with an offset.*/	
	public ValueTable(int offset, 
						int sec0, int sec1, int sec2, int sec3, int sec4, int sec5, int sec6,
						int sec7, int sec8, int sec9){
		this.offset = offset;
		values[0] = sec0;
		values[1] = sec1;
		values[2] = sec2;
		values[3] = sec3;
		values[4] = sec4;
		values[5] = sec5;
		values[6] = sec6;
		values[7] = sec7;
		values[8] = sec8;
		values[9] = sec9;		
	}

	/**
	 * The default table has offset 14 and the value 11 for every digit.
	 */
	public ValueTable() { 
		offset = 14;
		for(int k = 0; k < 10; k++) values[k] = 11; 
	}
	public final int getOffset() {
		return offset;
	}
	
	/*
	Sums the table values of every digit lower than <digit>.*/
	public final int sumBelow(int digit){
		int x=0;
		for(int k=0; k<10; k++) if(digit>k) x += values[k];
		return x;
	}	
	/**
	 * Unlike sumBelow this includes the digit itself, so sumUpTo(2) adds values 0, 1 and 2. A
	 * negative digit gives 0, and 9 or more gives the whole table.
	 */
	public final int sumUpTo(int digit){
		int x=0;
		for(int k=0; k<10; k++) if(digit>=k) x += values[k];
		return x;
	}
	public final int valueAt(int digit) {
		int x=0;
		// A digit outside 0-9 gives 0.
		for(int k=0; k<10; k++) if(digit==k) x = values[k];
		return x;
	}
	
	/*
	Sums the table values of the decimal digits of val (up to 8 digits),
	skipping leading zeros. */
	public final int sumDigits(int val){
		// Example: 305 adds the values of 3, 0 and 5. Only leading zeros are skipped, and 0 itself
		// still counts one zero. Digits above the eighth are dropped, and negative digits add 0.
		int[] digits = {
				val%10,
				(val/10)%10,
				(val/100)%10,
				(val/1000)%10,
				(val/10000)%10,
				(val/100000)%10,
				(val/1000000)%10,
				(val/10000000)%10
		};
		boolean first = true; int v=0;
		for(int i=digits.length-1; i>=0; i--) {
			if(first && digits[i]==0 && i!=0) continue;
			v += valueAt(digits[i]);
			first = false;
		}
		return v;
	}
}
