/*
 * Thin facade over AccountManagerService. Every public method passes its arguments straight to the
 * service, with the user id first where one is taken, and returns the result unchanged. The one
 * exception is getAccountsDetail, which converts the service's records through AccountWrapper.
 * Calls that take an IAccountManagerResponse are void, so any outcome can only reach the caller
 * through that callback; the others return directly. Package and user events such as
 * onPluginPackageAdded and onUserAdded are forwarded the same way.
 */
package com.zenralix.md.service;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.zenralix.doubleagent.service.account.AccountManagerService;

public class DAAccountManager {

    private AccountManagerService accountService;

    /**
     * Package-private, so only code in this package, such as DAActivityManager, builds it around
     * the service's account component. The reference is kept for the object's whole life.
     */
    DAAccountManager(AccountManagerService accountService) {
        this.accountService = accountService;
    }

    public void hasFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) {
        accountService.hasFeatures(userId, response, account, features);
    }

    public boolean isManagedAccount(int userId, String accountType) {
        return accountService.isManagedAccount(userId, accountType);
    }

    public String getPassword(int userId, Account account) {
        return accountService.getPassword(userId, account);
    }

    public void renameAccount(int userId, IAccountManagerResponse response, Account accountToRename, String newName) {
        accountService.renameAccount(userId, response, accountToRename, newName);
    }

    /**
     * Returns nothing, so the token or an error can only come back through response. The two
     * boolean flags and loginOptions are forwarded unchanged for the service to act on.
     */
    public void getAuthToken(int userId, IAccountManagerResponse response, Account account, String authTokenType,
                             boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle loginOptions) {
        accountService.getAuthToken(userId, response, account, authTokenType, notifyOnAuthFailure, expectActivityLaunch,
                loginOptions);
    }

    public Account[] getAccounts(int userId, String type) {
        return accountService.getAccounts(userId, type);
    }

    public void editProperties(int userId, IAccountManagerResponse response, String accountType,
                               boolean expectActivityLaunch) {
        accountService.editProperties(userId, response, accountType, expectActivityLaunch);
    }

    public boolean removeAccountExplicitly(int userId, Account account) {
        return accountService.removeAccountExplicitly(userId, account);
    }

    public void updateCredentials(int userId, IAccountManagerResponse response, Account account, String authTokenType,
                                  boolean expectActivityLaunch, Bundle loginOptions) {
        accountService.updateCredentials(userId, response, account, authTokenType, expectActivityLaunch, loginOptions);
    }

    /**
     * Converts the service's detailed account records with AccountWrapper.convert, so the return
     * type is the wrapper array rather than the service's own type.
     */
    public AccountWrapper[] getAccountsDetail(int userId, String type) {
        return AccountWrapper.convert(accountService.getAccountsDetail(userId, type));
    }

    /**
     * Takes no user id; the package name and flag go to the service as given.
     */
    public void onPluginAutoUpgradeSystemPackage(String pkg, boolean allow) {
        accountService.onPluginAutoUpgradeSystemPackage(pkg, allow);
    }

    public AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int userId) {
        return accountService.getManagedAuthenticatorTypesAsUser(userId);
    }

    public void setPassword(int userId, Account account, String password) {
        accountService.setPassword(userId, account, password);
    }

    public boolean accountAuthenticated(int userId, Account account) {
        return accountService.accountAuthenticated(userId, account);
    }

    public void setAuthToken(int userId, Account account, String authTokenType, String authToken) {
        accountService.setAuthToken(userId, account, authTokenType, authToken);
    }

    /**
     * Returns an AccountManagerFuture instead of taking a response callback. The Activity,
     * callback and handler pass through unchanged, so the service decides how they are used.
     */
    public AccountManagerFuture addAccountAsUser(int userId, String accountType, String authTokenType, String[] requiredFeatures,
                                                 Bundle options, Activity activity, AccountManagerCallback callback, Handler handler) {
        return accountService.addAccountAsUser(userId, accountType, authTokenType, requiredFeatures, options, activity, callback
                , handler);
    }

    /**
     * Together with isManagedAccount and getManagedAuthenticatorTypesAsUser, this covers the
     * managed-account queries, each keyed by user id first.
     */
    public Account[] getManagedAccountsAsUser(int userId, String accountType) {
        return accountService.getManagedAccountsAsUser(userId, accountType);
    }

    public void setUserData(int userId, Account account, String key, String value) {
        accountService.setUserData(userId, account, key, value);
    }

    public void addAccount(int userId, IAccountManagerResponse response, String accountType, String authTokenType,
                           String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
        accountService.addAccount(userId, response, accountType, authTokenType, requiredFeatures, expectActivityLaunch,
                options);
    }

    public void onPluginPackageAdded(int userId, String pkg, boolean allowRunInSystem) {
        accountService.onPluginPackageAdded(userId, pkg, allowRunInSystem);
    }

    /**
     * Pairs with removeAccountExplicitly; both return the service's boolean directly rather than
     * through a callback.
     */
    public boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) {
        return accountService.addAccountExplicitly(userId, account, password, extras);
    }

    /**
     * Returns synchronously, whereas getAuthToken answers only through its response callback.
     */
    public String peekAuthToken(int userId, Account account, String authTokenType) {
        return accountService.peekAuthToken(userId, account, authTokenType);
    }

    public void onUserAdded(int userId) {
        accountService.onUserAdded(userId);
    }

    public String getUserData(int userId, Account account, String key) {
        return accountService.getUserData(userId, account, key);
    }

    public void getAccountsByFeatures(int userId, IAccountManagerResponse response, String type, String[] features) {
        accountService.getAccountsByFeatures(userId, response, type, features);
    }

    public void getAuthTokenLabel(int userId, IAccountManagerResponse response, String accountType, String authTokenType) {
        accountService.getAuthTokenLabel(userId, response, accountType, authTokenType);
    }

    public void clearPassword(int userId, Account account) {
        accountService.clearPassword(userId, account);
    }

    public void confirmCredentialsAsUser(int userId, IAccountManagerResponse response, Account account,
                                         Bundle options, boolean expectActivityLaunch) {
        accountService.confirmCredentialsAsUser(userId, response, account, options, expectActivityLaunch);
    }

    /**
     * Takes an account type rather than an Account, and forwards the token string as given.
     */
    public void invalidateAuthToken(int userId, String accountType, String authToken) {
        accountService.invalidateAuthToken(userId, accountType, authToken);
    }

    public String getPreviousName(int userId, Account account) {
        return accountService.getPreviousName(userId, account);
    }

    /**
     * The final modifiers on userId and account have no effect, because the values are only passed
     * on.
     */
    public void removeAccountAsUser(final int userId, IAccountManagerResponse response, final Account account,
                                    boolean expectActivityLaunch) {
        accountService.removeAccountAsUser(userId, response, account, expectActivityLaunch);
    }

    /**
     * Forwards only the user id; any further work happens inside the service.
     */
    public void checkInGooglePlay(int userId) {
        accountService.checkInGooglePlay(userId);
    }
}
