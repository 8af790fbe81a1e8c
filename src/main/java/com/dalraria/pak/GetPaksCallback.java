/*
 * Receives the list of Pak objects that a request returns.
 */
package com.dalraria.pak;

import java.util.ArrayList;

interface GetPaksCallback {
    void done(ArrayList<Pak> returnedPaks);
}
