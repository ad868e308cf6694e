/*
 * Same paged list as the withdrawal bill, fetched from the repayment list endpoint instead.
 */
package com.nornerix.app.antstore.fragment;

/**
 * 蚁借借账单—还款: 每笔还款及其所属的取现
 */
public class YIBorrowBackMoneyOrderFragment extends YIBorrowGainMoneyOrderFragment {

    @Override
    protected String getUrl() {
        return "http://lending-api.example//borrow/getbackmoneylist";
    }
}
