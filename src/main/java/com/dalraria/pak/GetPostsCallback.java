/*
 * Receives the list of Post objects that a request returns.
 */
package com.dalraria.pak;

import java.util.ArrayList;

interface GetPostsCallback {
    void done(ArrayList<Post> returnedPosts);
}
