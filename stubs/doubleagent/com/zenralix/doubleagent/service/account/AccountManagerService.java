package com.zenralix.doubleagent.service.account;

import android.content.Context;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's account service; not the real engine. Accounts are kept in memory per
 * virtual user with their password, user data, auth tokens and previous name. Calls that take a
 * response answer through it with AccountManager's keys; a missing account answers
 * ERROR_CODE_BAD_ARGUMENTS, and what only an authenticator could answer gives
 * ERROR_CODE_UNSUPPORTED_OPERATION. Authenticator types are asked of the host.
 */
public class AccountManagerService {

    /** What the service keeps for one account of a user. */
    private static class AccountData {
        String password;
        String previousName;
        final Map<String, String> userData = new HashMap<>();
        final Map<String, String> authTokens = new HashMap<>();
    }

    private final Context context;
    /** userId -> accounts of that user, in the order they were added. */
    private final Map<Integer, Map<Account, AccountData>> users = new HashMap<>();
    /** userId -> plugin packages reported added (package -> allowRunInSystem). */
    private final Map<Integer, Map<String, Boolean>> pluginPackages = new HashMap<>();
    private final Map<String, Boolean> autoUpgradePackages = new HashMap<>();
    private final Set<Integer> googlePlayCheckIns = new HashSet<>();

    public AccountManagerService(Context context) {
        this.context = context;
    }

    private Map<Account, AccountData> accountsOf(int userId) {
        Map<Account, AccountData> accounts = users.get(userId);
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
            users.put(userId, accounts);
        }
        return accounts;
    }

    private AccountData find(int userId, Account account) {
        return account == null ? null : accountsOf(userId).get(account);
    }

    private static void answer(IAccountManagerResponse response, Bundle result) {
        try {
            if (response != null) {
                response.onResult(result);
            }
        } catch (RemoteException ignored) {
        }
    }

    private static void fail(IAccountManagerResponse response, int code, String message) {
        try {
            if (response != null) {
                response.onError(code, message);
            }
        } catch (RemoteException ignored) {
        }
    }

    private static void noAccount(IAccountManagerResponse response, Account account) {
        fail(response, AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no such account: " + account);
    }

    private static void noAuthenticator(IAccountManagerResponse response) {
        fail(response, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator in the stand-in");
    }

    private static Bundle accountBundle(Account account) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    /** Only an empty feature list can be answered without an authenticator: every account has it. */
    public synchronized void hasFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) {
        if (find(userId, account) == null) {
            noAccount(response, account);
        } else if (features == null || features.length == 0) {
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            answer(response, result);
        } else {
            noAuthenticator(response);
        }
    }

    /** True when the user holds an account of the type or the host has an authenticator for it. */
    public synchronized boolean isManagedAccount(int userId, String accountType) {
        if (getAccounts(userId, accountType).length > 0) {
            return true;
        }
        for (AuthenticatorDescription description : getManagedAuthenticatorTypesAsUser(userId)) {
            if (description.type.equals(accountType)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String getPassword(int userId, Account account) {
        AccountData data = find(userId, account);
        return data == null ? null : data.password;
    }

    /** Moves the account's data to the new name and answers with the new name and type. */
    public synchronized void renameAccount(int userId, IAccountManagerResponse response, Account accountToRename, String newName) {
        AccountData data = find(userId, accountToRename);
        if (data == null) {
            noAccount(response, accountToRename);
            return;
        }
        if (TextUtils.isEmpty(newName) || find(userId, new Account(newName, accountToRename.type)) != null) {
            fail(response, AccountManager.ERROR_CODE_BAD_ARGUMENTS, "bad new name: " + newName);
            return;
        }
        Account renamed = new Account(newName, accountToRename.type);
        Map<Account, AccountData> accounts = accountsOf(userId);
        accounts.remove(accountToRename);
        data.previousName = accountToRename.name;
        accounts.put(renamed, data);
        answer(response, accountBundle(renamed));
    }

    /** Answers with a stored token of the type; without one only an authenticator could make it. */
    public synchronized void getAuthToken(int userId, IAccountManagerResponse response, Account account, String authTokenType,
                                          boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle loginOptions) {
        AccountData data = find(userId, account);
        if (data == null) {
            noAccount(response, account);
        } else if (data.authTokens.get(authTokenType) == null) {
            noAuthenticator(response);
        } else {
            Bundle result = accountBundle(account);
            result.putString(AccountManager.KEY_AUTHTOKEN, data.authTokens.get(authTokenType));
            answer(response, result);
        }
    }

    /** The user's accounts of the type; a null type gives all of them. */
    public synchronized Account[] getAccounts(int userId, String type) {
        List<Account> found = new ArrayList<>();
        for (Account account : accountsOf(userId).keySet()) {
            if (type == null || type.equals(account.type)) {
                found.add(account);
            }
        }
        return found.toArray(new Account[0]);
    }

    public void editProperties(int userId, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
        noAuthenticator(response);
    }

    public synchronized boolean removeAccountExplicitly(int userId, Account account) {
        return account != null && accountsOf(userId).remove(account) != null;
    }

    public synchronized void updateCredentials(int userId, IAccountManagerResponse response, Account account, String authTokenType,
                                               boolean expectActivityLaunch, Bundle loginOptions) {
        if (find(userId, account) == null) {
            noAccount(response, account);
        } else {
            noAuthenticator(response);
        }
    }

    /** One detail per account of the type (null for all), each with a copy of its user data. */
    public synchronized AccountDetail[] getAccountsDetail(int userId, String type) {
        Account[] accounts = getAccounts(userId, type);
        AccountDetail[] details = new AccountDetail[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            details[i] = new AccountDetail();
            details[i].account = accounts[i];
            details[i].userData = new HashMap<>(find(userId, accounts[i]).userData);
        }
        return details;
    }

    public synchronized void onPluginAutoUpgradeSystemPackage(String pkg, boolean allow) {
        autoUpgradePackages.put(pkg, allow);
    }

    /** The host's authenticator types; the stand-in reads no authenticators from virtual apps. */
    public AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int userId) {
        return AccountManager.get(context).getAuthenticatorTypes();
    }

    /** Stores the password; as on the platform, a new password drops the account's auth tokens. */
    public synchronized void setPassword(int userId, Account account, String password) {
        AccountData data = find(userId, account);
        if (data != null) {
            data.password = password;
            data.authTokens.clear();
        }
    }

    public synchronized boolean accountAuthenticated(int userId, Account account) {
        return find(userId, account) != null;
    }

    /** A null token removes the stored one. */
    public synchronized void setAuthToken(int userId, Account account, String authTokenType, String authToken) {
        AccountData data = find(userId, account);
        if (data != null && authTokenType != null) {
            if (authToken == null) {
                data.authTokens.remove(authTokenType);
            } else {
                data.authTokens.put(authTokenType, authToken);
            }
        }
    }

    /** Needs an authenticator's activity: returns null. */
    public AccountManagerFuture addAccountAsUser(int userId, String accountType, String authTokenType, String[] requiredFeatures,
                                                 Bundle options, Activity activity, AccountManagerCallback callback, Handler handler) {
        return null;
    }

    public synchronized Account[] getManagedAccountsAsUser(int userId, String accountType) {
        return getAccounts(userId, accountType);
    }

    /** A null value removes the key. */
    public synchronized void setUserData(int userId, Account account, String key, String value) {
        AccountData data = find(userId, account);
        if (data != null && key != null) {
            if (value == null) {
                data.userData.remove(key);
            } else {
                data.userData.put(key, value);
            }
        }
    }

    public void addAccount(int userId, IAccountManagerResponse response, String accountType, String authTokenType,
                           String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
        noAuthenticator(response);
    }

    public synchronized void onPluginPackageAdded(int userId, String pkg, boolean allowRunInSystem) {
        Map<String, Boolean> packages = pluginPackages.get(userId);
        if (packages == null) {
            packages = new HashMap<>();
            pluginPackages.put(userId, packages);
        }
        packages.put(pkg, allowRunInSystem);
    }

    /** Adds the account with its password; the String values of extras become its user data. */
    public synchronized boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) {
        if (account == null || find(userId, account) != null) {
            return false;
        }
        AccountData data = new AccountData();
        data.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null) {
                    data.userData.put(key, value);
                }
            }
        }
        accountsOf(userId).put(account, data);
        return true;
    }

    public synchronized String peekAuthToken(int userId, Account account, String authTokenType) {
        AccountData data = find(userId, account);
        return data == null ? null : data.authTokens.get(authTokenType);
    }

    public synchronized void onUserAdded(int userId) {
        accountsOf(userId);
    }

    /** Drops the accounts and plugin packages of a removed user. */
    public synchronized void removeUser(int userId) {
        users.remove(userId);
        pluginPackages.remove(userId);
        googlePlayCheckIns.remove(userId);
    }

    public synchronized String getUserData(int userId, Account account, String key) {
        AccountData data = find(userId, account);
        return data == null ? null : data.userData.get(key);
    }

    /** Without features, answers the user's accounts of the type under KEY_ACCOUNTS. */
    public synchronized void getAccountsByFeatures(int userId, IAccountManagerResponse response, String type, String[] features) {
        if (features == null || features.length == 0) {
            Bundle result = new Bundle();
            result.putParcelableArray(AccountManager.KEY_ACCOUNTS, getAccounts(userId, type));
            answer(response, result);
        } else {
            noAuthenticator(response);
        }
    }

    public void getAuthTokenLabel(int userId, IAccountManagerResponse response, String accountType, String authTokenType) {
        noAuthenticator(response);
    }

    public synchronized void clearPassword(int userId, Account account) {
        setPassword(userId, account, null);
    }

    /** A password in options (KEY_PASSWORD) is checked against the stored one. */
    public synchronized void confirmCredentialsAsUser(int userId, IAccountManagerResponse response, Account account,
                                                      Bundle options, boolean expectActivityLaunch) {
        AccountData data = find(userId, account);
        if (data == null) {
            noAccount(response, account);
        } else if (options == null || !options.containsKey(AccountManager.KEY_PASSWORD)) {
            noAuthenticator(response);
        } else {
            Bundle result = accountBundle(account);
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                    TextUtils.equals(data.password, options.getString(AccountManager.KEY_PASSWORD)));
            answer(response, result);
        }
    }

    /** Drops the token from every account of the type that holds it. */
    public synchronized void invalidateAuthToken(int userId, String accountType, String authToken) {
        for (Map.Entry<Account, AccountData> entry : accountsOf(userId).entrySet()) {
            if (entry.getKey().type.equals(accountType)) {
                entry.getValue().authTokens.values().removeIf(token -> token.equals(authToken));
            }
        }
    }

    /** The name the account had before its last rename, or null. */
    public synchronized String getPreviousName(int userId, Account account) {
        AccountData data = find(userId, account);
        return data == null ? null : data.previousName;
    }

    public synchronized void removeAccountAsUser(int userId, IAccountManagerResponse response, Account account,
                                                 boolean expectActivityLaunch) {
        if (!removeAccountExplicitly(userId, account)) {
            noAccount(response, account);
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        answer(response, result);
    }

    public synchronized void checkInGooglePlay(int userId) {
        googlePlayCheckIns.add(userId);
    }

    /** One account of a user with its user data. */
    public static class AccountDetail {
        public Account account;
        public Map<String, String> userData;
    }
}
