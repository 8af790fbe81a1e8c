/*
 * Receives one Integer result, such as a new id or a status code.
 */
package com.dalraria.pak;

interface GetIntegerCallback {
    void done(Integer returnedInteger);
}
