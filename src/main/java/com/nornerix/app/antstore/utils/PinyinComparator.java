/*
 * Orders car brands by sort letter, putting single uppercase letters before everything else.
 */
package com.nornerix.app.antstore.utils;

import com.nornerix.app.antstore.bean.CarBrandModel;

import java.util.Comparator;

/**
 * 按首字母排序, 字母以外的("#"等)排在最后
 */
public class PinyinComparator implements Comparator<CarBrandModel> {

    @Override
    public int compare(CarBrandModel o1, CarBrandModel o2) {
        // The pattern must match the whole string, so "a" or "AB" count as non-letters. As a
        // result, "B" sorts before "#", and ties within a group fall back to plain string order.
        boolean letter1 = o1.getSortLetters().matches("[A-Z]");
        boolean letter2 = o2.getSortLetters().matches("[A-Z]");
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
