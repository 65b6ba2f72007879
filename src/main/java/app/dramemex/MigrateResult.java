/*
 * Outcome of a migration: a success flag plus a message, which the migrators shown leave null.
 */
package app.dramemex;

public class MigrateResult {
    public boolean success;
    public String message;

    public MigrateResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
