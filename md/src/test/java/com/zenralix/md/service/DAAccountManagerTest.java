/*
 * Tests DAAccountManager as obtained from DAActivityManager. Accounts, passwords, user data and
 * auth tokens are kept separately for each virtual user, and the asynchronous calls answer through
 * an IAccountManagerResponse. The response stub appends each onResult bundle or onError code to
 * replies in arrival order, so the assertions read replies by index. setUp drops the singletons so
 * each test gets a newly built account manager.
 */
package com.zenralix.md.service;

import static android.accounts.AccountManager.*;
import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;

import com.zenralix.md.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DAAccountManagerTest {

    private final Account ann = new Account("ann", "com.x");
    private final List<Object> replies = new ArrayList<>();
    private final IAccountManagerResponse response = new IAccountManagerResponse.Stub() {
        @Override
        public void onResult(Bundle result) {
            replies.add(result);
        }

        @Override
        public void onError(int code, String message) {
            replies.add(code);
        }
    };
    private DAAccountManager am;

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.resetSingletons();
        am = DAActivityManager.getInstance(RuntimeEnvironment.getApplication()).getAccountManager();
    }

    @Test
    public void accountsPerUser() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // Adding the same account twice in user 0 fails. The same account in user 1 is separate
        // and keeps its own password.
        assertTrue(am.addAccountExplicitly(0, ann, "pw", extras));
        assertFalse(am.addAccountExplicitly(0, ann, "other", null));
        am.addAccountExplicitly(0, new Account("bob", "com.y"), null, null);
        assertTrue(am.addAccountExplicitly(1, ann, "p1", null));
        // The com.x type filter gives only ann, while a null type gives every account of the user.
        assertArrayEquals(new Account[]{ann}, am.getAccounts(0, "com.x"));
        assertEquals(2, am.getAccounts(0, null).length);
        assertEquals("pw", am.getPassword(0, ann));
        assertEquals("p1", am.getPassword(1, ann));
        // User data set in user 0 is not seen in user 1. The extras given when the account was
        // added show up in the detail's user-data map.
        am.setUserData(0, ann, "k2", "v2");
        assertEquals("v2", am.getUserData(0, ann, "k2"));
        assertNull(am.getUserData(1, ann, "k2"));
        AccountWrapper[] details = am.getAccountsDetail(0, "com.x");
        assertEquals(ann, details[0].getAccount());
        assertEquals("v", details[0].getUserData().get("k"));
        am.setAuthToken(0, ann, "t", "tok");
        assertEquals("tok", am.peekAuthToken(0, ann, "t"));
        // Because the token is already stored, getAuthToken answers through onResult with that
        // token.
        am.getAuthToken(0, response, ann, "t", false, false, null);
        assertEquals("tok", ((Bundle) replies.get(0)).getString(KEY_AUTHTOKEN));
        // Invalidating by account type and token value removes the stored token.
        am.invalidateAuthToken(0, "com.x", "tok");
        assertNull(am.peekAuthToken(0, ann, "t"));
        am.clearPassword(0, ann);
        assertNull(am.getPassword(0, ann));
        // Removal succeeds once and reports false the second time. ann in user 0 is not affected.
        assertTrue(am.removeAccountExplicitly(1, ann));
        assertFalse(am.removeAccountExplicitly(1, ann));
        assertEquals(1, am.getAccounts(0, "com.x").length);
    }

    @Test
    public void renameRemoveAndErrorsAnswerThroughResponse() {
        am.addAccountExplicitly(0, ann, "pw", null);
        Account amy = new Account("amy", "com.x");
        // Renaming replies with the new name and the same type. It also records the old name and
        // carries the password over to the renamed account.
        am.renameAccount(0, response, ann, "amy");
        Bundle renamed = (Bundle) replies.get(0);
        assertEquals("amy", renamed.getString(KEY_ACCOUNT_NAME));
        assertEquals("com.x", renamed.getString(KEY_ACCOUNT_TYPE));
        assertEquals("ann", am.getPreviousName(0, amy));
        assertEquals("pw", am.getPassword(0, amy));
        assertArrayEquals(new Account[]{amy}, am.getAccounts(0, null));
        // The reply to removeAccountAsUser is a bundle whose boolean result is true.
        am.removeAccountAsUser(0, response, amy, false);
        assertTrue(((Bundle) replies.get(1)).getBoolean(KEY_BOOLEAN_RESULT));
        assertEquals(0, am.getAccounts(0, null).length);
        // missing account, then a token no authenticator can make
        am.renameAccount(0, response, amy, "x");
        am.removeAccountAsUser(0, response, amy, false);
        am.addAccountExplicitly(0, ann, null, null);
        am.getAuthToken(0, response, ann, "t", false, false, null);
        // Entries 2 to 4 of replies are the error codes in call order. The two calls on the
        // missing account each give bad arguments, and the token request gives unsupported
        // operation.
        assertEquals(Arrays.asList(ERROR_CODE_BAD_ARGUMENTS, ERROR_CODE_BAD_ARGUMENTS, ERROR_CODE_UNSUPPORTED_OPERATION),
                replies.subList(2, 5));
    }
}
