package com.elnoren.mobile.main.Model;

/**
 * The signed-in user's role in the current unit (1, 2 and 5 are managers).
 */
public class CurrentUserAuth {
    private int role;

    public int getRole() {
        return role;
    }
}
