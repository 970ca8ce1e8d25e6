package com.zenralix.md.service;

import android.accounts.Account;

import com.zenralix.doubleagent.service.account.AccountManagerService;

import java.util.Map;

/**
 * Read-only view over one account detail of AccountManagerService: the account and its user data,
 * the map returned as held.
 */
public class AccountWrapper {

    private AccountManagerService.AccountDetail wrapped;

    private AccountWrapper(AccountManagerService.AccountDetail wrapped) {
        this.wrapped = wrapped;
    }

    public Account getAccount() {
        return wrapped.account;
    }

    public Map getUserData() {
        return wrapped.userData;
    }

    /**
     * A null array gives null; each element, null included, is wrapped in order.
     */
    public static AccountWrapper[] convert(AccountManagerService.AccountDetail[] details) {
        if (details == null) {
            return null;
        }
        AccountWrapper[] wrappers = new AccountWrapper[details.length];
        for (int i = 0; i < details.length; i++) {
            wrappers[i] = new AccountWrapper(details[i]);
        }
        return wrappers;
    }
}
