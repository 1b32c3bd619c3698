/*
 * Types twelve digits one at a time into DivisionEditeText's field and checks the text reads
 * 138-0013-8000. Dashes follow the third and seventh digits, and the twelfth digit is refused at
 * 13 characters.
 */
package com.talrovik.fiveonenumber.sc.widget;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.talrovik.fiveonenumber.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DivisionEditeTextTest {

	@Test
	public void typedNumberGetsDashesAtThreeAndEightAndStopsAtThirteen() {
		DivisionEditeText screen = Robolectric.buildActivity(DivisionEditeText.class).setup().get();
		EditText edit = screen.findViewById(R.id.edit);
		for (char c : "138001380009".toCharArray()) {
			edit.append(String.valueOf(c));
		}
		assertEquals("138-0013-8000", edit.getText().toString());
	}
}
