/*
 * Loads two contacts into T9Adapter and filters them with dialpad input. It checks which names
 * each string matches by number, start of pinyin keys or initials keys. The adapter reports
 * whether it has results through the callback's state method, which filter waits on.
 */
package com.talrovik.fiveonenumber.tnine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class T9AdapterTest {

	private Boolean mState;
	private T9Adapter mAdapter;

	/**
	 * The formatted number is the number itself; pinyin and initials are given ready-made, the
	 * initials already as key digits.
	 */
	private static ContactInfo info(String name, String number, String pinyin, String initials) {
		ContactInfo info = new ContactInfo();
		info.setName(name);
		info.setNumber(number);
		info.setFormat(number);
		info.setPinyin(pinyin);
		info.setPyFirstLetter(initials);
		return info;
	}

	private String filter(String typed) {
		// mState is reset so the loop below ends only when this filter's callback arrives; it
		// idles the main looper for at most 300 rounds of 5 ms.
		mState = null;
		mAdapter.getFilter().filter(typed);
		for (int i = 0; i < 300 && mState == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		List<String> names = new ArrayList<String>();
		for (ContactInfo info : mAdapter.getData()) {
			names.add(info.getName());
		}
		// The state must be true exactly when names came back; if the callback never arrived,
		// mState is still null and this fails.
		assertEquals(!names.isEmpty(), mState);
		return names.toString();
	}

	@Test
	public void digitsMatchNumberNamePinyinOrInitials() {
		mAdapter = new T9Adapter(RuntimeEnvironment.getApplication(), new T9Adapter.NextCallback() {
			@Override
			public void nextClick(ContactInfo data) {
			}

			@Override
			public void state(boolean hasData) {
				mState = hasData;
			}
		});
		mAdapter.assignment(Arrays.asList(info("张三", "13800138000", "ZHANGSAN", "97"),
				info("李四", "13912345678", "LISI", "57")));

		assertEquals("[张三]", filter("0013"));          // anywhere in the number
		assertEquals("[张三]", filter("138-0013"));      // the pad's separators are ignored
		assertEquals("[张三]", filter("9426"));          // start of the pinyin's keys
		assertEquals("[李四]", filter("57"));            // the initials' keys
		assertEquals("[张三, 李四]", filter("13"));
		assertEquals("[]", filter("4264"));             // inside the pinyin is no match
		assertEquals("[]", filter("99"));
	}
}
