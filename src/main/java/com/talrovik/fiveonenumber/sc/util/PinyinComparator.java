/*
 * Orders phone contacts by sort key, ignoring case.
 */
package com.talrovik.fiveonenumber.sc.util;

import com.talrovik.fiveonenumber.sc.model.PhoneContact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PhoneContact> {
    // "#" sorts before everything else, "@" after everything else
    @Override
    public int compare(PhoneContact o1, PhoneContact o2) {
        // Equal keys are tested first, so two "#" or two "@" keys compare as 0 and never hit the
        // special cases. Every key must be non-null.
        if(o1.getSortKey().equals(o2.getSortKey())){
            return 0;
        }else if(o1.getSortKey().equals("@") || o2.getSortKey().equals("#")){
            return 1;
        }else if(o1.getSortKey().equals("#") || o2.getSortKey().equals("@")){
            return -1;
        }else{
            // Upper-casing makes "b" against "A" compare "B" with "A" and return a positive value.
            return o1.getSortKey().toUpperCase().compareTo(o2.getSortKey().toUpperCase());
        }
    }
}
