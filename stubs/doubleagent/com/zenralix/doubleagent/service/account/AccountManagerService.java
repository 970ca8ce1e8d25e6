package com.zenralix.doubleagent.service.account;

import android.content.Context;
import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import java.util.Map;

/** SKELETON */
public class AccountManagerService {

    public AccountManagerService(Context context) {
    }

    public void hasFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) {
            }
    public boolean isManagedAccount(int userId, String accountType) {
        return false;
    }
    public String getPassword(int userId, Account account) {
        return null;
    }
    public void renameAccount(int userId, IAccountManagerResponse response, Account accountToRename, String newName) {
            }
    public void getAuthToken(int userId, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle loginOptions) {
            }
    public Account[] getAccounts(int userId, String type) {
        return null;
    }
    public void editProperties(int userId, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
            }
    public boolean removeAccountExplicitly(int userId, Account account) {
        return false;
    }
    public void updateCredentials(int userId, IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle loginOptions) {
            }
    public AccountDetail[] getAccountsDetail(int userId, String type) {
        return null;
    }
    public void onPluginAutoUpgradeSystemPackage(String pkg, boolean allow) {
            }
    public AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int userId) {
        return null;
    }
    public void setPassword(int userId, Account account, String password) {
            }
    public boolean accountAuthenticated(int userId, Account account) {
        return false;
    }
    public void setAuthToken(int userId, Account account, String authTokenType, String authToken) {
            }
    public AccountManagerFuture addAccountAsUser(int userId, String accountType, String authTokenType, String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback callback, Handler handler) {
        return null;
    }
    public Account[] getManagedAccountsAsUser(int userId, String accountType) {
        return null;
    }
    public void setUserData(int userId, Account account, String key, String value) {
            }
    public void addAccount(int userId, IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
            }
    public void onPluginPackageAdded(int userId, String pkg, boolean allowRunInSystem) {
            }
    public boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) {
        return false;
    }
    public String peekAuthToken(int userId, Account account, String authTokenType) {
        return null;
    }
    public void onUserAdded(int userId) {
            }
    public String getUserData(int userId, Account account, String key) {
        return null;
    }
    public void getAccountsByFeatures(int userId, IAccountManagerResponse response, String type, String[] features) {
            }
    public void getAuthTokenLabel(int userId, IAccountManagerResponse response, String accountType, String authTokenType) {
            }
    public void clearPassword(int userId, Account account) {
            }
    public void confirmCredentialsAsUser(int userId, IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) {
            }
    public void invalidateAuthToken(int userId, String accountType, String authToken) {
            }
    public String getPreviousName(int userId, Account account) {
        return null;
    }
    public void removeAccountAsUser(int userId, IAccountManagerResponse response, Account account, boolean expectActivityLaunch) {
            }
    public void checkInGooglePlay(int userId) {
            }

    public static class AccountDetail {
        public Account account;
        public Map<String, String> userData;
    }
}
