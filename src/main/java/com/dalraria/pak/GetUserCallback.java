/*
 * Receives the User that a request returns, and Login treats null as a failed login.
 */
package com.dalraria.pak;

interface GetUserCallback {
    void done(User returnedUser);
}
