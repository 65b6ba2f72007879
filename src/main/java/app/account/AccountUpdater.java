package app.account;

import com.elnoren.study.account.model.Account;

/**
 * Changes the signed-in account (AccountManager.updateAccount); returns whether it changed it.
 */
public interface AccountUpdater {
    boolean update(Account account);
}
