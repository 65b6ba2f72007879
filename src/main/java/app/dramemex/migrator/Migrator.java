/*
 * Contract for one migration: check it, force it complete, or run it.
 */
package app.dramemex.migrator;

import app.dramemex.MigrateResult;

/**
 * data migrator
 */
public interface Migrator {
    boolean isMigrated();

    void markMigrated();

    MigrateResult migrate();
}
