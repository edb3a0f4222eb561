/*
 * Contract for scheduled Selleto tasks: api() gives the endpoint, devKey() the key used for
 * headers and encryption, and doTask(Bundle) does the work. HEADER_DEV_KEY is built when the
 * interface initializes.
 */
package com.selleto.android.task;

import android.os.Bundle;

public interface SelletoTask {
	String HEADER_DEV_KEY = initHeaderDevKey();
	
	public String api();
	public String devKey();
	public void doTask(Bundle data);

	/**
	 * Each char is combined with one of seven key values chosen by its position mod 7.
	 */
	static String initHeaderDevKey() {
		char[] stringChars = "".toCharArray();
		int length = stringChars.length;
		int index = 0;
		do {
			int cipher;
			switch (index % 7) {
			case 0:
				cipher = 111;
				break;
			case 1:
				cipher = 110;
				break;
			case 2:
				cipher = 39;
				break;
			case 3:
				cipher = 60;
				break;
			case 4:
				cipher = 36;
				break;
			case 5:
				cipher = 81;
				break;
			default:
				cipher = 56;
				break;
			}

			stringChars[index] = (char) (cipher ^ stringChars[index]);
			index++;
		} while (index < length);
		return new String(stringChars).intern();
	}
	
}
