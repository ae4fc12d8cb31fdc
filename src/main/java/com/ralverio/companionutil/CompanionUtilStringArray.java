package com.ralverio.companionutil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The list of strings that the session service's commands return. A null array (some commands
 * return none) reads as an empty list.
 */
class CompanionUtilStringArray {
    private final ArrayList<String> mList = new ArrayList<String>();

    CompanionUtilStringArray() {
    }

    CompanionUtilStringArray(String[] array) {
        if (array != null) {
            Collections.addAll(mList, array);
        }
    }

    CompanionUtilStringArray add(String value) {
        mList.add(value);
        return this;
    }

    CompanionUtilStringArray add(int value) {
        mList.add(Integer.toString(value));
        return this;
    }

    String[] toArray() {
        return mList.toArray(new String[mList.size()]);
    }

    boolean isEmpty() {
        return mList.isEmpty();
    }

    int getInt(int index) {
        return Integer.parseInt(mList.get(index));
    }

    ArrayList<String> get() {
        return mList;
    }
}
